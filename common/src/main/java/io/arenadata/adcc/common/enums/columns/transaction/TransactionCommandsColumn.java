/*
 * Defines the twelve columns for the commands of one transaction, with header, sort and visibility
 * flags and display format. All start visible, and only TAGS cannot be sorted.
 */
package io.arenadata.adcc.common.enums.columns.transaction;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import lombok.Getter;

/**
 * Columns of the commands (queries) of one transaction, in display order. The name is the
 * property of the command row and the query entity attribute it sorts by.
 */
@Getter
public enum TransactionCommandsColumn implements Column {
    LABEL("label", "Label", true, true, ColumnType.STRING),
    QUERY_TEXT("queryText", "Query text", true, true, ColumnType.STRING),
    SUBMITTED("submitted", "Submitted", true, true, ColumnType.DATETIME),
    STATUS("status", "Status", true, true, ColumnType.STRING),
    PLANNER("planner", "Planner", true, true, ColumnType.STRING),
    RESOURCE_GROUP("resourceGroup", "Resource group", true, true, ColumnType.STRING),
    RUN_AT("runAt", "Started", true, true, ColumnType.DATETIME),
    FINISH_AT("finishAt", "Finished", true, true, ColumnType.DATETIME),
    /**
     * RUN_TIME is a DURATION in seconds and can be sorted here, whereas the shared query columns
     * have no run time at all.
     */
    RUN_TIME("runTime", "Run time", true, true, ColumnType.DURATION),
    SQL_ID("sqlId", "SQL ID", true, true, ColumnType.NUMBER),
    TAGS("tags", "Tags", false, true, ColumnType.STRING),
    /**
     * CCNT is numeric and labelled Command number; its name is used as it stands for display and
     * sorting.
     */
    CCNT("ccnt", "Command number", true, true, ColumnType.NUMBER);

    /**
     * The name must match both the command row property and a query entity attribute, because it
     * serves display as well as sorting.
     */
    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    TransactionCommandsColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }
}
