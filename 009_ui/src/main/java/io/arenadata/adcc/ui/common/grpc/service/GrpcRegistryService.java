/*
 * Runs calls on a reachable gRPC stub and refreshes which stubs count as reachable.
 */
package io.arenadata.adcc.ui.common.grpc.service;

import java.util.Optional;
import java.util.function.Function;

public interface GrpcRegistryService<I> {

    <O> Optional<O> execute(Function<I, O> func);

    void updateStubs();

}
