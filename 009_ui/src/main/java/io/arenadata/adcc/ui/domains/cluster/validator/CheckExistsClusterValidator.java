/*
 * Declares a Bean Validation constraint for fields; it holds no logic, and runtime retention is
 * what lets the validator find it and hand the value to CheckExistsClusterValidatorImpl.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.CheckExistsClusterValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: no stored cluster has this name (case-insensitive). Checked by CheckExistsClusterValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CheckExistsClusterValidatorImpl.class)
@Documented
public @interface CheckExistsClusterValidator {
    // Default violation text, replaceable per use; groups and payload are members every constraint
    // annotation must declare.
    String message() default "Cluster already exists";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
