/*
 * Validates a session state string against the constant names of the session-state enum, reusing
 * the sort-column helper.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.cluster.validator.SessionStateValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class SessionStateValidatorImpl extends AbstractSortColumnValidator
        implements ConstraintValidator<SessionStateValidator, String> {

    /**
     * Enum::name gives the exact declared names, so the accepted strings follow the enum's
     * spelling.
     */
    private final Collection<String> availableColumns = Arrays.stream(ClusterSessionState.values())
        .map(Enum::name)
        .collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(
            final String value,
            final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(value, constraintValidatorContext, this.availableColumns);
    }
}
