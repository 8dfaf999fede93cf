/*
 * Accepts a string only when it is the name of a UserStatus constant. The set of names is built
 * once from the enum, and the check and its message come from the inherited
 * AbstractStringValidator.isValid.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.user.validator.UserStatusValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public class UserStatusValidatorImpl extends AbstractStringValidator implements ConstraintValidator<UserStatusValidator, String> {

    private static final Collection<String> AVAILABLE_STATUSES = Arrays.stream(UserStatus.values())
            .map(Enum::name)
            .collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(String status, ConstraintValidatorContext constraintValidatorContext) {
        // Null is valid here, so an absent status is never rejected by this constraint.
        return Optional.ofNullable(status)
                .map(value -> isValid(value, constraintValidatorContext, AVAILABLE_STATUSES))
                .orElse(true);
    }
}
