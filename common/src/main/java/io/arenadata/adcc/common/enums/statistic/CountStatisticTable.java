/*
 * Names the status count table; getValue on its only constant gives count_statistic_s.
 */
package io.arenadata.adcc.common.enums.statistic;

import lombok.Getter;

/**
 * Query and transaction status counts per cluster, written every 5 seconds by the count statistic
 * job. The value is the ClickHouse table name.
 */
@Getter
public enum CountStatisticTable {
    SECONDS_TABLE("count_statistic_s");

    private final String value;

    CountStatisticTable(String value) {
        this.value = value;
    }
}
