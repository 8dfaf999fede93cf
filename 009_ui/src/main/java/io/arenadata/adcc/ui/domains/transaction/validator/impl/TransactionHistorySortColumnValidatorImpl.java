/*
 * Accepts a sort column for the transaction history list only if it appears among the columns
 * SchemaProvider gives for TRANSACTION_HISTORY. The lookup happens in the constructor, and each
 * isValid call compares against that stored collection through the inherited helper.
 */
package io.arenadata.adcc.ui.domains.transaction.validator.impl;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.provider.SchemaProvider;
import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.transaction.validator.HistoryTransactionSortColumnValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

public class TransactionHistorySortColumnValidatorImpl
        extends AbstractSortColumnValidator
        implements ConstraintValidator<HistoryTransactionSortColumnValidator, String> {

    private final Collection<String> availableColumns;

    @Autowired
    public TransactionHistorySortColumnValidatorImpl(SchemaProvider schemaProvider) {
        // Columns are resolved once per instance, so isValid does no schema lookup per request.
        availableColumns = getAvailableColumns(schemaProvider, SchemaName.TRANSACTION_HISTORY);
    }

    @Override
    public boolean isValid(String column, ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, availableColumns);
    }
}
