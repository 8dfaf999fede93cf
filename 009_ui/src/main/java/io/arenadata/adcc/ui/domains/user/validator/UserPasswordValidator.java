/*
 * Marks a field for Jakarta Bean Validation, which runs the class named in @Constraint and reports
 * the message below on failure. Because the limits are read when the check runs, the annotation
 * itself carries no length attributes.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.UserPasswordValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: the password fits the stored length limits and has no spaces. Checked by UserPasswordValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = UserPasswordValidatorImpl.class)
@Documented
public @interface UserPasswordValidator {
    String message() default "Invalid password";

    // Required by Jakarta Validation; an empty array means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
