/*
 * Lists the gRPC targets of UI servers, dropping those without a target; the result is an
 * unmodifiable list and is empty when no UI server qualifies.
 */
package io.arenadata.grpc.components;

import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.common.model.ApplicationNames;

import java.util.Collection;
import java.util.Optional;

/**
 * gRPC targets ("host:port") of the UI servers (ADCC_UI) that are UP and publish GRPC_PORT.
 */
public class AdccUIServerProvider {

  private final EurekaClient eurekaClient;

  public AdccUIServerProvider(EurekaClient eurekaClient) {
    this.eurekaClient = eurekaClient;
  }

  public Collection<String> getComponents() {
    return RegisteredInstances.getUp(eurekaClient, ApplicationNames.ADCC_UI).stream()
        .map(RegisteredInstances::getGrpcTarget)
        .flatMap(Optional::stream)
        .toList();
  }
}
