/*
 * Maps a requested resolution onto the ClickHouse table or view to read, and carries that table's
 * own resolution for the step size.
 */
package io.arenadata.adcc.metricdb.plannodes;

import io.arenadata.adcc.common.enums.statistic.StatisticTable;

public enum NodeStatisticTable implements StatisticTable {
    MINUTES_TABLE("node_statistic_m", StatisticTableType.MINUTES),
    HOURS_TABLE("node_statistic_h_view", StatisticTableType.HOURS),
    ;

    private final String value;
    private final StatisticTableType type;

    NodeStatisticTable(String value, StatisticTableType type) {
        this.value = value;
        this.type = type;
    }

    public int getStepSizeInSeconds() {
        return type.getStepSizeInSeconds();
    }

    /**
     * SECONDS has no table of its own and falls back to the minutes table, whose step size is the
     * MINUTES step. The switch has no default, so a new StatisticTableType constant won't compile
     * until it is mapped here.
     */
    public static NodeStatisticTable getTable(StatisticTableType tableType) {
        return switch (tableType) {
            case SECONDS, MINUTES -> NodeStatisticTable.MINUTES_TABLE;
            case HOURS -> NodeStatisticTable.HOURS_TABLE;
        };
    }

    public String getValue() {
        return value;
    }

    public StatisticTableType getType() {
        return type;
    }
}
