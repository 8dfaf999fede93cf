/*
 * Holds the only per-host table name, host_statistic_s, at seconds granularity.
 */
package io.arenadata.adcc.common.enums.statistic;

import lombok.Getter;

/**
 * CPU, memory and I/O totals per cluster host, written by the system metrics job. The value is the
 * ClickHouse table name.
 */
@Getter
public enum HostStatisticTable {
    SECONDS_TABLE("host_statistic_s");

    private final String value;

    HostStatisticTable(String value) {
        this.value = value;
    }
}
