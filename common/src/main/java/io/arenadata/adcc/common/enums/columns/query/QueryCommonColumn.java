/*
 * Defines the query columns that both query tables share. Each column has a name, a header, sort
 * and visibility flags and a display format. Every column here is visible by default.
 */
package io.arenadata.adcc.common.enums.columns.query;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns shared by the query monitor and query history, in display order. The name is the
 * property of the query row and the query entity attribute it sorts by.
 */
@Getter
public enum QueryCommonColumn implements Column {
    LABEL("label", "Label", true, true, ColumnType.STRING),
    QUERY_TEXT("queryText", "Query text", true, true, ColumnType.STRING),
    USERNAME("username", "User", true, true, ColumnType.STRING),
    CLUSTER("cluster", "Cluster", true, true, ColumnType.STRING),
    SESSION_ID("sessionId", "Session ID", true, true, ColumnType.NUMBER),
    DATABASE("database", "Database", true, true, ColumnType.STRING),
    /**
     * SUBMITTED and RUN_AT are both DATETIME: one marks when the query was submitted, the other
     * when it started.
     */
    SUBMITTED("submitted", "Submitted", true, true, ColumnType.DATETIME),
    PID("pid", "PID", true, true, ColumnType.NUMBER),
    STATUS("status", "Status", true, true, ColumnType.STRING),
    PLANNER("planner", "Planner", true, true, ColumnType.STRING),
    RESOURCE_GROUP("resourceGroup", "Resource group", true, true, ColumnType.STRING),
    RUN_AT("runAt", "Started", true, true, ColumnType.DATETIME),
    SQL_ID("sqlId", "SQL ID", true, true, ColumnType.NUMBER),
    /**
     * TAGS is the only column here that cannot be sorted.
     */
    TAGS("tags", "Tags", false, true, ColumnType.STRING),
    COMMENT("comment", "Comment", true, true, ColumnType.STRING);

    /**
     * The name also serves as the sort attribute, so it must match the query entity's attribute
     * spelling exactly.
     */
    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    QueryCommonColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
