/*
 * Names the per-cluster statistics table at seconds granularity. SECONDS_TABLE is the only
 * constant, so getValue always gives cluster_statistic_s.
 */
package io.arenadata.adcc.common.enums.statistic;

import lombok.Getter;

/**
 * CPU, memory and I/O totals per cluster, the host statistics summed over the cluster's hosts. The
 * value is the ClickHouse table name.
 */
@Getter
public enum ClusterStatisticTable {
    SECONDS_TABLE("cluster_statistic_s");

    private final String value;

    ClusterStatisticTable(String value) {
        this.value = value;
    }
}
