/*
 * Adds the end time, which only the history has, to the shared query columns. It has the same
 * shape as QueryCommonColumn, so both can be used as Column.
 */
package io.arenadata.adcc.common.enums.columns.query;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns only the query history has, placed after the common columns and run time.
 */
@Getter
public enum QueryHistoryColumn implements Column {
    /**
     * Visible and sortable, and formatted as a date-time.
     */
    FINISH_AT("finishAt", "Finished", true, true, ColumnType.DATETIME);

    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    QueryHistoryColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
