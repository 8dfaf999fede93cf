/*
 * Bean Validation validator for the AuditOperationSortColumnValidator constraint. A requested sort
 * column String is checked by the inherited AbstractStringValidator logic against a hand-written
 * list of eight field names.
 */
package io.arenadata.adcc.ui.domains.audit.validator.impl;

import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationSortColumnValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;

public class AuditOperationSortColumnValidatorImpl extends AbstractStringValidator implements
        ConstraintValidator<AuditOperationSortColumnValidator, String> {

    /**
     * Not derived from an enum, so any new sortable column must be added here by hand;
     * Arrays.asList gives a fixed-size list that rejects add and remove.
     */
    private static final Collection<String> AVAILABLE_COLUMNS = Arrays.asList(
            "objectName",
            "objectType",
            "operationType",
            "operationResult",
            "operationTime",
            "username",
            "hostName",
            "session"
    );

    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, AVAILABLE_COLUMNS);
    }

}
