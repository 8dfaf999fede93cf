/*
 * Bean Validation validator for the AuditOperationApplicationTypeValidator constraint. It hands
 * the String to the inherited AbstractStringValidator check, with every
 * AuditOperationApplicationType constant name as the permitted set.
 */
package io.arenadata.adcc.ui.domains.audit.validator.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationApplicationType;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationApplicationTypeValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;

public class AuditOperationApplicationTypeValidatorImpl extends AbstractStringValidator implements ConstraintValidator<AuditOperationApplicationTypeValidator, String> {

    /**
     * Uses name(), the constant identifiers themselves, so renaming a constant changes the
     * accepted input; Stream.toList() yields an unmodifiable list built once per class.
     */
    private static final Collection<String> AVAILABLE_VALUES = Arrays.stream(AuditOperationApplicationType.values())
            .map(AuditOperationApplicationType::name)
            .toList();

    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, AVAILABLE_VALUES);
    }
}
