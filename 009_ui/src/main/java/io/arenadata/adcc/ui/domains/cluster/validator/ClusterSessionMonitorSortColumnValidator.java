/*
 * Field-only constraint placed on ClusterSessionMonitorCriteriaDto.sortColumn; runtime retention
 * lets Bean Validation find it when the criteria are validated.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.ClusterSessionMonitorSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the session monitor. Checked by ClusterSessionMonitorSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ClusterSessionMonitorSortColumnValidatorImpl.class)
@Documented
public @interface ClusterSessionMonitorSortColumnValidator {
    // The same default text as the segment metrics sort constraint, so both report an invalid sort
    // column alike; groups and payload are the mandatory constraint members.
    String message() default "Invalid sort column";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
