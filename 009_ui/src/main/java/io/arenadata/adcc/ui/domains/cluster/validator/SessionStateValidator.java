/*
 * Field-only constraint placed on ClusterSessionMonitorCriteriaDto.state, so the state filter is
 * checked when the criteria are validated.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.SessionStateValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a ClusterSessionState name. Checked by SessionStateValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = SessionStateValidatorImpl.class)
@Documented
public @interface SessionStateValidator {
    // Default violation text; groups and payload are mandatory constraint members, empty by
    // default.
    String message() default "Invalid session state";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
