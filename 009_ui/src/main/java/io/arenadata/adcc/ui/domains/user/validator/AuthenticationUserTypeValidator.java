/*
 * Marks a field for Jakarta Bean Validation. At validation time the engine finds the checking
 * class through @Constraint and reports the message below when the check fails. RUNTIME retention
 * is what lets the engine see the annotation by reflection.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.AuthenticationUserTypeValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a user type name of AuthenticationUserType. Checked by AuthenticationUserTypeValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AuthenticationUserTypeValidatorImpl.class)
@Documented
public @interface AuthenticationUserTypeValidator {
    String message() default "Invalid user type";

    // Jakarta Validation requires groups and payload on every constraint annotation; an empty
    // groups array puts the check in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
