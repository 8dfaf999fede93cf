/*
 * execute applies a caller's function to an AdccUpdateService blocking stub and returns the result
 * as an Optional, while updateStubs refreshes the stubs that are used.
 */
package io.arenadata.adcc.scheduler.service;

import ADBCC.AdccUpdateServiceGrpc;

import java.util.Optional;
import java.util.function.Function;

public interface GrpcStubService {

    <T> Optional<T> execute(Function<AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub, T> action);

    void updateStubs();
}
