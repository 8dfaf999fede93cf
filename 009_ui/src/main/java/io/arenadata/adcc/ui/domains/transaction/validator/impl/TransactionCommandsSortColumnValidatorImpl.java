/*
 * Checks that a requested sort column for the transaction commands list is one of the columns
 * SchemaProvider reports for the TRANSACTION_COMMANDS schema. The comparison is delegated to the
 * inherited isValid.
 */
package io.arenadata.adcc.ui.domains.transaction.validator.impl;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.provider.SchemaProvider;
import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.transaction.validator.TransactionCommandsSortColumnValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;

public class TransactionCommandsSortColumnValidatorImpl
        extends AbstractSortColumnValidator
        implements ConstraintValidator<TransactionCommandsSortColumnValidator, String> {

    /**
     * Filled once in the constructor, so each validator instance keeps the column list it saw when
     * it was created and does no schema lookup per call.
     */
    private final Collection<String> availableSortColumns;

    public TransactionCommandsSortColumnValidatorImpl(SchemaProvider schemaProvider) {
        availableSortColumns = getAvailableColumns(schemaProvider, SchemaName.TRANSACTION_COMMANDS);
    }

    @Override
    public boolean isValid(String column, ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, availableSortColumns);
    }
}
