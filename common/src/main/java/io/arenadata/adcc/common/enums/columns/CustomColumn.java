/*
 * Lets a schema build a column with its own name, label and flags, and still use it wherever a
 * Column is expected.
 */
package io.arenadata.adcc.common.enums.columns;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A column defined in place where one schema needs different flags than the shared column enums
 * give, such as run time, which only history can sort by.
 */
@Getter
@AllArgsConstructor
public class CustomColumn implements Column {
    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;
}
