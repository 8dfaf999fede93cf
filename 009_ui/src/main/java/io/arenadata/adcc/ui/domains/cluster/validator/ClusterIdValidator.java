/*
 * Bean Validation constraint for fields and method parameters, so a cluster id can be checked as a
 * request field or as a validated argument before a method runs.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.ClusterIdValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Constraint: the id names a stored cluster. Checked by ClusterIdValidatorImpl.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ClusterIdValidatorImpl.class)
@Documented
public @interface ClusterIdValidator {
    // Default violation text; it can be overridden where the annotation is used.
    String message() default "Invalid cluster id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
