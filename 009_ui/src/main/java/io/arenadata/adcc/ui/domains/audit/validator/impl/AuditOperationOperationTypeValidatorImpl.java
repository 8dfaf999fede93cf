/*
 * Bean Validation validator for the AuditOperationOperationTypeValidator constraint. It passes the
 * String and the names of all AuditOperationType constants to the check inherited from
 * AbstractStringValidator.
 */
package io.arenadata.adcc.ui.domains.audit.validator.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationType;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationOperationTypeValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class AuditOperationOperationTypeValidatorImpl extends AbstractStringValidator implements ConstraintValidator<AuditOperationOperationTypeValidator, String> {

    /**
     * Derived from AuditOperationType.name() once at class load into an unmodifiable list, so the
     * accepted set always follows the enum's current constants.
     */
    private static final Collection<String> AVAILABLE_COLUMNS = Arrays.stream(AuditOperationType.values())
            .map(AuditOperationType::name)
            .collect(Collectors.toUnmodifiableList());

    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, AVAILABLE_COLUMNS);
    }

}
