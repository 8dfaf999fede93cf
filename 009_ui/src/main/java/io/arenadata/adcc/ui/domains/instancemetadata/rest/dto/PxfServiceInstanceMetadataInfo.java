/*
 * Adds a cluster name and a metrics endpoint string to the shared instance fields. The constructor
 * copies those shared fields from an existing InstanceMetadataInfo.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

public class PxfServiceInstanceMetadataInfo extends InstanceMetadataInfo {
    private final String cluster;
    private final String metricsEndpoint;

    public PxfServiceInstanceMetadataInfo(
        final InstanceMetadataInfo dto, final String cluster, final String metricsEndpoint
    ) {
        super(dto);
        this.cluster = cluster;
        this.metricsEndpoint = metricsEndpoint;
    }

    public String getCluster() {
        return cluster;
    }

    public String getMetricsEndpoint() {
        return metricsEndpoint;
    }
}
