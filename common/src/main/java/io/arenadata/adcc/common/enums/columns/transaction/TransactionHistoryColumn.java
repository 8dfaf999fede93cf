/*
 * Adds the end time, which only finished transactions have, to the shared transaction columns.
 */
package io.arenadata.adcc.common.enums.columns.transaction;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns only the transaction history has, placed after the common columns.
 */
@Getter
public enum TransactionHistoryColumn implements Column {
    /**
     * Visible, sortable and formatted as a date-time, like START_TIME.
     */
    END_TIME("endTime", "Finished", true, true, ColumnType.DATETIME);

    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    TransactionHistoryColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
