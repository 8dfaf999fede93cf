/*
 * Defines the ten columns that both transaction tables share, each with header, flags and display
 * format. All start visible, and every one but TAGS can be sorted.
 */
package io.arenadata.adcc.common.enums.columns.transaction;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns shared by the transaction monitor and transaction history, in display order. The name
 * is the property of the transaction row and the transaction entity attribute it sorts by.
 */
@Getter
public enum TransactionCommonColumn implements Column {
    /**
     * TRANSACTION_ID, PID and SESSION_ID are numeric; START_TIME is a date-time and the rest are
     * text.
     */
    TRANSACTION_ID("transactionId", "Transaction ID", true, true, ColumnType.NUMBER),
    STATUS("status", "Status", true, true, ColumnType.STRING),
    PID("pid", "PID", true, true, ColumnType.NUMBER),
    START_TIME("startTime", "Started", true, true, ColumnType.DATETIME),
    USERNAME("username", "User", true, true, ColumnType.STRING),
    DATABASE("database", "Database", true, true, ColumnType.STRING),
    RESOURCE_GROUP("resourceGroup", "Resource group", true, true, ColumnType.STRING),
    SESSION_ID("sessionId", "Session ID", true, true, ColumnType.NUMBER),
    CLUSTER("cluster", "Cluster", true, true, ColumnType.STRING),
    TAGS("tags", "Tags", false, true, ColumnType.STRING);

    /**
     * The name is both the row property and the sort attribute, so it must stay in step with the
     * transaction entity.
     */
    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    TransactionCommonColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
