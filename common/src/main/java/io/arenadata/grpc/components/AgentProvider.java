/*
 * Resolves a cluster id to one agent's gRPC target: it scans the UP agents and keeps the first one
 * that isUtilityOf accepts. The cluster id is recomputed from each agent's CLUSTER metadata with
 * StringUtil's lower-case hash, so an agent registered with "Prod" or "prod" matches the same id.
 */
package io.arenadata.grpc.components;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.common.model.ApplicationNames;
import io.arenadata.adcc.common.util.StringUtil;

import java.util.Map;
import java.util.Optional;

/**
 * Finds the agent (ADCC_AGENT) that serves the utility service of a cluster.
 */
public class AgentProvider {

  private final EurekaClient eurekaClient;

  public AgentProvider(EurekaClient eurekaClient) {
    this.eurekaClient = eurekaClient;
  }

  /**
   * The gRPC target ("host:port") of an agent that is UP, belongs to the cluster (its CLUSTER
   * metadata is the cluster name, whose lower-case hash code is the cluster id), has
   * UTILITY_SERVICE_ENABLED "true" and publishes GRPC_PORT, the utility service port. Null when
   * there is none.
   */
  public String getUtilityComponent(int clusterId) {
    return RegisteredInstances.getUp(eurekaClient, ApplicationNames.ADCC_AGENT).stream()
        .filter(instance -> isUtilityOf(instance, clusterId))
        .map(RegisteredInstances::getGrpcTarget)
        .flatMap(Optional::stream)
        .findFirst()
        .orElse(null);
  }

  private static boolean isUtilityOf(InstanceInfo instance, int clusterId) {
    Map<String, String> metadata = instance.getMetadata();
    String cluster = metadata.get(InstanceMetadataType.CLUSTER.getValue());
    // The null check comes first because hashing a missing entry would throw.
    return cluster != null
        && StringUtil.getHashcodeFromLowerCaseString(cluster) == clusterId
        && Boolean.parseBoolean(metadata.get(InstanceMetadataType.UTILITY_SERVICE_ENABLED.getValue()));
  }
}
