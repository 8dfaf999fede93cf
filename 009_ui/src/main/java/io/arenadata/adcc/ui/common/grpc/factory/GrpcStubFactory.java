package io.arenadata.adcc.ui.common.grpc.factory;

import java.util.Optional;

/**
 * Builds a client stub of type T for a target address. The implementations shown return an empty
 * Optional when creation fails.
 */
public interface GrpcStubFactory<T> {
    Optional<T> get(String target);
}
