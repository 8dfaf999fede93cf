/*
 * Shared base for the stub factories. It keeps the timeout and retry count given at construction
 * and passes them to the channel factory for each target. It also turns a health-check call into a
 * boolean.
 */
package io.arenadata.adcc.scheduler.factory.impl.stub;

import com.google.protobuf.Empty;

import io.arenadata.grpc.ManagedChannelFactory;
import io.grpc.ManagedChannel;

import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class AbstractGrpcStubFactory {
  private final int timeout;
  private final int retryCount;

  private final ManagedChannelFactory managedChannelFactory;

  protected ManagedChannel getChannel(String target) throws Exception {
    return managedChannelFactory.create(target, timeout, retryCount);
  }

  /**
   * Any exception from the call, including a gRPC status error, gives false. The reply itself is
   * ignored.
   */
  protected boolean healthCheck(Function<Empty, Empty> func) {
    try {
      func.apply(Empty.getDefaultInstance());
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
