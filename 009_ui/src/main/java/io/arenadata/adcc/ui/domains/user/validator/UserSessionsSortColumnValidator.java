/*
 * Marks a request field for Jakarta Bean Validation, which runs the class named in @Constraint and
 * records the default message when the column is refused. This annotation is kept separate from
 * UserSortColumnValidator because each one has its own checking class.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.UserSessionsSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the user session table. Checked by UserSessionsSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = UserSessionsSortColumnValidatorImpl.class)
@Documented
public @interface UserSessionsSortColumnValidator {
    String message() default "Invalid sort column";

    // Required on any Jakarta constraint; empty groups means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
