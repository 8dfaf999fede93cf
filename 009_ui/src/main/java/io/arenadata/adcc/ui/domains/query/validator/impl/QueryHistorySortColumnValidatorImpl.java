/*
 * Bean Validation check that a query-history sort column name is one of the columns that the
 * SchemaProvider reports for the QUERY_HISTORY schema. The allowed columns are fetched once, when
 * the validator is constructed. Each isValid call hands the candidate name and that stored list to
 * the inherited check.
 */
package io.arenadata.adcc.ui.domains.query.validator.impl;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.provider.SchemaProvider;
import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.query.validator.QueryHistorySortColumnValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

public class QueryHistorySortColumnValidatorImpl extends AbstractSortColumnValidator
        implements ConstraintValidator<QueryHistorySortColumnValidator, String> {
    private final Collection<String> availableColumns;

    @Autowired
    public QueryHistorySortColumnValidatorImpl(SchemaProvider schemaProvider) {
        this.availableColumns = getAvailableColumns(schemaProvider, SchemaName.QUERY_HISTORY);
    }

    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        // Null, blank and case handling are left entirely to the inherited three-argument check.
        return isValid(column, constraintValidatorContext, availableColumns);
    }
}
