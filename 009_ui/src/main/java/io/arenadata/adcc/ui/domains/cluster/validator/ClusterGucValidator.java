/*
 * Bean Validation constraint usable on fields and method parameters, so a GUC map can be checked
 * both in a request body and as a validated argument.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.ClusterGucValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Constraint on a GUC name-to-value map: only the GUCs the UI may set, with valid values. Checked by ClusterGucValidatorImpl.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ClusterGucValidatorImpl.class)
@Documented
public @interface ClusterGucValidator {
    // Default text of a violation; groups and payload are required by the Bean Validation contract
    // and are left empty.
    String message() default "Invalid GUCs";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
