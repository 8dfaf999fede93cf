/*
 * Bean Validation validator for the AuditOperationOperationResultValidator constraint. It checks
 * the String through the inherited AbstractStringValidator logic against the constant names of
 * AuditOperationResult.
 */
package io.arenadata.adcc.ui.domains.audit.validator.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationResult;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationOperationResultValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class AuditOperationOperationResultValidatorImpl extends AbstractStringValidator
        implements ConstraintValidator<AuditOperationOperationResultValidator, String> {

    /**
     * Holds AuditOperationResult.name() for every constant, gathered once into an unmodifiable
     * list; the enum's declared order is kept, and input must match a constant name, not any
     * display text.
     */
    private static final Collection<String> AVAILABLE_COLUMNS = Arrays.stream(AuditOperationResult.values())
            .map(AuditOperationResult::name)
            .collect(Collectors.toUnmodifiableList());

    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, AVAILABLE_COLUMNS);
    }

}
