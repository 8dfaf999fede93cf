/*
 * Builds the discovery list for clients: each UP server becomes a BackendServer message only when
 * RegisteredInstances.getGrpcTarget yields a target, and its roles come from parsing one metadata
 * entry. Flattening the Optional of each instance drops the servers that were skipped without
 * leaving gaps.
 */
package io.arenadata.grpc.components;

import ADBCC.discovery.DiscoveryModel;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.common.model.ApplicationNames;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * The collector servers (ADCC_SERVER) that are UP, each with its registry instance id, its gRPC
 * target and the roles it publishes in SERVER_ROLES metadata as a comma-separated list such as
 * "QUERY,SYSTEM". Servers that publish no GRPC_PORT are left out.
 */
public class AdccServerProvider {

  private final EurekaClient eurekaClient;

  public AdccServerProvider(EurekaClient eurekaClient) {
    this.eurekaClient = eurekaClient;
  }

  public Collection<DiscoveryModel.BackendServer> getComponents() {
    return RegisteredInstances.getUp(eurekaClient, ApplicationNames.ADCC_SERVER).stream()
        .map(instance -> RegisteredInstances.getGrpcTarget(instance)
            .map(target -> DiscoveryModel.BackendServer.newBuilder()
                .setId(instance.getInstanceId())
                .setTarget(target)
                .addAllRoles(getRoles(instance))
                .build()))
        .flatMap(Optional::stream)
        .toList();
  }

  private static List<String> getRoles(InstanceInfo instance) {
    String roles = instance.getMetadata().get(InstanceMetadataType.SERVER_ROLES.getValue());
    if (roles == null) {
      return List.of();
    }
    // " QUERY , ,SYSTEM" gives [QUERY, SYSTEM]: entries are trimmed and empty ones dropped; the
    // names are not checked against ServerRole.
    return Arrays.stream(roles.split(","))
        .map(String::trim)
        .filter(role -> !role.isEmpty())
        .toList();
  }
}
