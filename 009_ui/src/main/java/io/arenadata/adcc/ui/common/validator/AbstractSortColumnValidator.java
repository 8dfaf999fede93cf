/*
 * Gathers column names from a SchemaProvider schema whose columns sit in nested groups, so
 * subclasses can check a sort column against them. The names are flattened depth-first into an
 * instance list and returned sorted.
 */
package io.arenadata.adcc.ui.common.validator;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.provider.SchemaProvider;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnDto;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnGroupUIDto;

import java.util.ArrayList;
import java.util.Collection;

import static java.util.stream.Collectors.toUnmodifiableList;

public abstract class AbstractSortColumnValidator extends AbstractStringValidator {

    private final Collection<SchemaColumnDto> columnDtoCollection;

    public AbstractSortColumnValidator() {
        this.columnDtoCollection = new ArrayList<>();
    }

    /**
     * The list lives on the instance, so each call appends the schema's columns again. distinct
     * drops entries equal under SchemaColumnDto's equals before the names are sorted.
     */
    protected Collection<String> getAvailableColumns(final SchemaProvider schemaProvider, final SchemaName schemaName) {
        fillColumnDtoCollection(schemaProvider.get(schemaName));

        return columnDtoCollection.stream()
                .distinct()
                .map(SchemaColumnDto::getName)
                .sorted()
                .collect(toUnmodifiableList());
    }

    /**
     * Adds this level's columns, then recurses into every subgroup. A group with neither columns
     * nor subgroups ends that branch.
     */
    private void fillColumnDtoCollection(final SchemaColumnGroupUIDto schemaColumns) {
        if (schemaColumns.getGroups().isEmpty() && schemaColumns.getColumns().isEmpty()) {
            return;
        }

        columnDtoCollection.addAll(schemaColumns.getColumns());

        for (SchemaColumnGroupUIDto group : schemaColumns.getGroups()) {
            fillColumnDtoCollection(group);
        }
    }
}
