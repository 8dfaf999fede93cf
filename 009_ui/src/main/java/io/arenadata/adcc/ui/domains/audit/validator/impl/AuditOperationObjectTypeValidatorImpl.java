/*
 * Bean Validation validator for the AuditOperationObjectTypeValidator constraint. It delegates to
 * the inherited AbstractStringValidator check, supplying the names of all AuditOperationObjectType
 * constants as the only permitted values.
 */
package io.arenadata.adcc.ui.domains.audit.validator.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationObjectType;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditOperationObjectTypeValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class AuditOperationObjectTypeValidatorImpl extends AbstractStringValidator implements ConstraintValidator<AuditOperationObjectTypeValidator, String> {

    /**
     * Collected from name() of each AuditOperationObjectType constant at class load into an
     * unmodifiable list, so adding a constant widens what validation lets through without touching
     * this class.
     */
    private static final Collection<String> AVAILABLE_COLUMNS = Arrays.stream(AuditOperationObjectType.values())
            .map(AuditOperationObjectType::name)
            .collect(Collectors.toUnmodifiableList());

    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, AVAILABLE_COLUMNS);
    }
}
