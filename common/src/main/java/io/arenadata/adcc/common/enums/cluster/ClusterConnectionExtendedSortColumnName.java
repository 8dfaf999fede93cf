/*
 * Holds the single allowed sort key for the cluster connection list and maps it to the attribute
 * name.
 */
package io.arenadata.adcc.common.enums.cluster;

import lombok.Getter;

/**
 * Sort columns of the cluster connection list. The value is the entity attribute sorted by.
 */
@Getter
public enum ClusterConnectionExtendedSortColumnName {
    CLUSTER_NAME("clusterName");

    private final String value;

    ClusterConnectionExtendedSortColumnName(String value) {
        this.value = value;
    }
}
