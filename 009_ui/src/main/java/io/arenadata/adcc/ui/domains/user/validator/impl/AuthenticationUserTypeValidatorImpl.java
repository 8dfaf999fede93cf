/*
 * Bean Validation check that accepts a string only if it equals the name of an
 * AuthenticationUserType constant. The membership test and any message come from the inherited
 * AbstractStringValidator.isValid.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.user.validator.AuthenticationUserTypeValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public class AuthenticationUserTypeValidatorImpl extends AbstractStringValidator implements ConstraintValidator<AuthenticationUserTypeValidator, String> {

    /**
     * Built once when the class loads, from the enum constant names, as an unmodifiable set.
     */
    private static final Collection<String> AVAILABLE_STATUSES = Arrays.stream(AuthenticationUserType.values())
            .map(Enum::name)
            .collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(String status, ConstraintValidatorContext constraintValidatorContext) {
        // Null counts as valid here; only non-null values are checked against the enum names.
        return Optional.ofNullable(status)
                .map(value -> isValid(value, constraintValidatorContext, AVAILABLE_STATUSES))
                .orElse(true);
    }

}
