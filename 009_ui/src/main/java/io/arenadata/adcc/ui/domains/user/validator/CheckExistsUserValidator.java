/*
 * Marks a field for Jakarta Bean Validation, which runs the class named in @Constraint and reports
 * the default message on failure. Because the target is FIELD only, placing it on a method or
 * parameter is a compile error.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.CheckExistsUserValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: no user with this username exists yet. Checked by CheckExistsUserValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CheckExistsUserValidatorImpl.class)
@Documented
public @interface CheckExistsUserValidator {
    String message() default "User already exists";

    // groups and payload are required by Jakarta Validation; left empty, the check runs in the
    // Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
