/*
 * Bean Validation check that a planner type string is one of the values declared by PlannerType.
 * The allowed set is built once per class load and is shared by all instances.
 */
package io.arenadata.adcc.ui.domains.query.validator.impl;

import io.arenadata.adcc.common.enums.PlannerType;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.query.validator.QueryPlannerTypeValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class QueryPlannerTypeValidatorImpl extends AbstractStringValidator
        implements ConstraintValidator<QueryPlannerTypeValidator, String> {

    /**
     * Built from getValue rather than the constant name, so input is matched against each
     * PlannerType's value string.
     */
    private final static Collection<String> AVAILABLE_PLANER_TYPES = Stream.of(PlannerType.values())
            .map(PlannerType::getValue)
            .collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return isValid(value, context, AVAILABLE_PLANER_TYPES);
    }
}
