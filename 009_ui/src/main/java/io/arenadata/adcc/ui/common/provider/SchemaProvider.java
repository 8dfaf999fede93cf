package io.arenadata.adcc.ui.common.provider;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnGroupUIDto;

/**
 * Supplies the column layout for a UI schema: a labelled group with columns and nested groups.
 */
public interface SchemaProvider {

    /**
     * Returns schema DTO.
     * @param schemaName - {@link SchemaName} is indent schema enum.
     * @return {@link SchemaColumnGroupUIDto} schema DTO.
     */
    SchemaColumnGroupUIDto get(SchemaName schemaName);
}
