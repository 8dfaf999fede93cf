/*
 * Describes one table column with the fields the UI needs to render it, sort by it and decide
 * whether it shows at first. The column enums and CustomColumn implement it.
 */
package io.arenadata.adcc.common.enums.columns;

/**
 * One column of a UI table schema. The name is both the property of the row the column shows and
 * the sort column the table accepts; the label is the column header.
 */
public interface Column {

    String getName();

    String getLabel();

    /**
     * False means the table does not take this column as a sort column.
     */
    boolean isSortable();

    /**
     * Whether the column is shown before the user picks columns.
     */
    boolean isVisible();

    ColumnType getType();
}
