/*
 * These are format hints only; values themselves are not converted here.
 */
package io.arenadata.adcc.common.enums.columns;

/**
 * How the UI formats a column's values.
 */
public enum ColumnType {
    STRING,
    NUMBER,
    DATETIME,
    /**
     * A time span in seconds.
     */
    DURATION,
    PERCENT,
    BYTES
}
