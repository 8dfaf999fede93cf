/*
 * Contract for getting gRPC blocking stubs for a target address, with an optional health check.
 */
package io.arenadata.adcc.scheduler.factory;

import java.util.Optional;

public interface GrpcStubFactory<T> {
  Optional<T> get(String target);
  Optional<T> getWithCheck(String target);
  boolean healthCheck(T stub);

}
