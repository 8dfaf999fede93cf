/*
 * Field-only Bean Validation constraint. The annotation carries no check of its own; the work is
 * done by ClusterValidatorImpl when the enclosing object is validated.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.ClusterValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: every cluster exists and lists only its own databases. Checked by ClusterValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ClusterValidatorImpl.class)
@Documented
public @interface ClusterValidator {
    // Default violation text, overridable per use; groups and payload are mandatory constraint
    // members, empty by default.
    String message() default "Invalid clusters";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
