/*
 * Builds blocking stubs for the update service on channels from the base class, with timeout and
 * retry count read from grpc.timeout and grpc.retry-count. get returns a stub without contacting
 * the target. getWithCheck first makes one healthCheck call and returns empty if it fails. A
 * failure to create the channel is logged and also gives an empty Optional.
 */
package io.arenadata.adcc.scheduler.factory.impl.stub;

import ADBCC.AdccUpdateServiceGrpc;

import io.arenadata.adcc.scheduler.factory.GrpcStubFactory;
import io.arenadata.grpc.ManagedChannelFactory;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class AdccServiceGrpcStubFactory extends AbstractGrpcStubFactory
    implements GrpcStubFactory<AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub> {
  public AdccServiceGrpcStubFactory(@Value("${grpc.timeout}") int timeout,
                                    @Value("${grpc.retry-count}") int retryCount,
                                    ManagedChannelFactory managedChannelFactory) {
    super(timeout, retryCount, managedChannelFactory);
  }

  @Override
  public Optional<AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub> get(String target) {
    try {
      return Optional.of(AdccUpdateServiceGrpc.newBlockingStub(getChannel(target)));
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return Optional.empty();
    }
  }

  @Override
  public Optional<AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub> getWithCheck(String target) {
    try {
      AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub stub = AdccUpdateServiceGrpc.newBlockingStub(getChannel(target));
      // A failed check returns empty without logging, unlike a channel creation failure, which
      // reaches the catch below.
      return healthCheck(stub) ? Optional.of(stub) : Optional.empty();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return Optional.empty();
    }
  }

  @Override
  public boolean healthCheck(AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub stub) {
    // Adapts the stub's healthCheck to the Function the base class calls with the empty message.
    return healthCheck(stub::healthCheck);
  }
}
