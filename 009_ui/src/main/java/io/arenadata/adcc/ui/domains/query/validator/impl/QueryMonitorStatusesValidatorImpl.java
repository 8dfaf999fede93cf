/*
 * Bean Validation check for a collection of query-monitor status strings, compared against the
 * enum constant names of the statuses in QueryStatus.ACTIVE. The allowed names are built once per
 * class load as an unmodifiable set. The set is static, so every validator instance shares it.
 */
package io.arenadata.adcc.ui.domains.query.validator.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.ui.common.validator.AbstractCollectionStringValidator;
import io.arenadata.adcc.ui.domains.query.validator.QueryMonitorStatusesValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.stream.Collectors;

public class QueryMonitorStatusesValidatorImpl extends AbstractCollectionStringValidator
        implements ConstraintValidator<QueryMonitorStatusesValidator, Collection<String>> {

    /**
     * Uses Enum::name, so input must match constant names exactly as declared, not any display
     * value.
     */
    private final static Collection<String> AVAILABLE_STATUSES = QueryStatus.ACTIVE.stream()
            .map(Enum::name)
            .collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(Collection<String> statuses,
                           ConstraintValidatorContext constraintValidatorContext) {
        return isValid(statuses, constraintValidatorContext, AVAILABLE_STATUSES);
    }
}
