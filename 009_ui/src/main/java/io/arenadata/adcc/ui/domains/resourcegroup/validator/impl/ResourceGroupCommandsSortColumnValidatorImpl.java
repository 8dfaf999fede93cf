/*
 * Checks that a requested sort column belongs to the columns the schema provider lists for
 * SchemaName.RESOURCE_GROUP_COMMANDS. The column list is resolved once, when the validator is
 * built. Each check then hands that stored list to the shared logic in
 * AbstractSortColumnValidator.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.validator.impl;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.provider.SchemaProvider;
import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.resourcegroup.validator.ResourceGroupCommandsSortColumnValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;

public class ResourceGroupCommandsSortColumnValidatorImpl
        extends AbstractSortColumnValidator
        implements ConstraintValidator<ResourceGroupCommandsSortColumnValidator, String> {
    /**
     * Filled once in the constructor and reused by every isValid call.
     */
    private final Collection<String> availableSortColumns;

    public ResourceGroupCommandsSortColumnValidatorImpl(final SchemaProvider schemaProvider) {
        this.availableSortColumns = getAvailableColumns(schemaProvider, SchemaName.RESOURCE_GROUP_COMMANDS);
    }

    /**
     * Delegates to the inherited three-argument isValid, passing the column list stored at
     * construction.
     */
    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, availableSortColumns);
    }
}
