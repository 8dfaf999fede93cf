/*
 * Describes the six columns shown for commands inside one resource group; every column is visible
 * and sortable. Unlike the common query columns, there is no user, cluster or database column.
 */
package io.arenadata.adcc.common.enums.columns.rg;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns of the commands of one resource group, in display order. The name is the property of
 * the command row and the query entity attribute it sorts by.
 */
@Getter
public enum ResourceGroupCommandsColumn implements Column {
    LABEL("label", "Label", true, true, ColumnType.STRING),
    QUERY_TEXT("queryText", "Query text", true, true, ColumnType.STRING),
    STATUS("status", "Status", true, true, ColumnType.STRING),
    PLANNER("planner", "Planner", true, true, ColumnType.STRING),
    SUBMITTED("submitted", "Submitted", true, true, ColumnType.DATETIME),
    /**
     * SQL_ID is the only numeric column; the others are text or date-time.
     */
    SQL_ID("sqlId", "SQL ID", true, true, ColumnType.NUMBER);

    /**
     * Each name must equal a query entity attribute, because it is also the sort column.
     */
    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    ResourceGroupCommandsColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
