/*
 * Builds blocking stubs for the registry application service, using the same grpc.timeout and
 * grpc.retry-count settings as the other factory. get hands back a stub without any remote call.
 * getWithCheck keeps a stub only after one healthCheck round trip succeeds. Both paths log
 * exceptions from channel creation and return an empty Optional instead of throwing.
 */
package io.arenadata.adcc.scheduler.factory.impl.stub;

import io.arenadata.adcc.scheduler.factory.GrpcStubFactory;
import io.arenadata.discovery.RegistryApplicationServiceGrpc;
import io.arenadata.grpc.ManagedChannelFactory;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class RegistryApplicationServiceGrpcStubFactory extends AbstractGrpcStubFactory implements
    GrpcStubFactory<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> {
  public RegistryApplicationServiceGrpcStubFactory(@Value("${grpc.timeout}") int timeout,
                                                   @Value("${grpc.retry-count}") int retryCount,
                                                   ManagedChannelFactory managedChannelFactory) {
    super(timeout, retryCount,  managedChannelFactory);
  }

  @Override
  public Optional<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> get(String target) {
    try {
      // No call is made yet, so an unreachable target only shows up on the caller's first RPC.
      return Optional.of(RegistryApplicationServiceGrpc.newBlockingStub(getChannel(target)));
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return Optional.empty();
    }
  }

  @Override
  public Optional<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> getWithCheck(String target) {
    try {
      RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub stub = RegistryApplicationServiceGrpc.newBlockingStub(getChannel(target));
      // An unhealthy target yields empty silently; only exceptions from channel creation or stub
      // construction are logged.
      return healthCheck(stub) ? Optional.of(stub) : Optional.empty();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return Optional.empty();
    }
  }

  @Override
  public boolean healthCheck(RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub stub) {
    // Passes the stub's healthCheck as a Function so the base class can call it and map any
    // exception to false.
    return healthCheck(stub::healthCheck);
  }
}
