/*
 * Marks a field for Jakarta Bean Validation. At runtime the engine runs the class named in
 * @Constraint and, on rejection, records the message below; RUNTIME retention makes the annotation
 * visible to it.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.UserStatusValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a UserStatus name. Checked by UserStatusValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = UserStatusValidatorImpl.class)
@Documented
public @interface UserStatusValidator {
    String message() default "Invalid user status";

    // Required by Jakarta Validation; empty groups means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
