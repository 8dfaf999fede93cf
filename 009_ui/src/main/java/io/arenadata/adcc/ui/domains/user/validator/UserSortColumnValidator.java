/*
 * Marks a field for Jakarta Bean Validation, which calls the class named in @Constraint and
 * reports the default message when the column is not accepted. The FIELD target rules out use on
 * methods or parameters.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.UserSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the user table. Checked by UserSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = UserSortColumnValidatorImpl.class)
@Documented
public @interface UserSortColumnValidator {
    String message() default "Invalid sort column";

    // groups and payload are mandatory on Jakarta constraints; empty means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
