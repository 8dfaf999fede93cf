/*
 * Bundles a server target with its asynchronous and blocking UI cache gRPC stubs, fixed at
 * construction.
 */
package io.arenadata.adcc.provider.dto;

import ADBCC.UI.UICacheServiceGrpc;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class UIServerGrpcDto {
    private final String target;
    private final UICacheServiceGrpc.UICacheServiceStub stub;
    private final UICacheServiceGrpc.UICacheServiceBlockingStub blockStub;
}
