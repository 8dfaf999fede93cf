/*
 * Contract for a registry of UI cache gRPC servers keyed by target string, with lookup, removal
 * and refresh.
 */
package io.arenadata.adcc.provider;

import io.arenadata.adcc.provider.dto.UIServerGrpcDto;

import java.util.Collection;

public interface UIServersProvider {
    Collection<UIServerGrpcDto> get();

    UIServerGrpcDto get(String target);

    void remove(String target);

    void update();
}
