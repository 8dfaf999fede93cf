/*
 * Marks a whole class for Jakarta Bean Validation, so the checking class receives the entire
 * object rather than a single field. A failure is therefore reported on the object, not on any one
 * property.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.SecurityConfigValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class constraint on the security settings as a whole. Checked by SecurityConfigValidatorImpl.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = SecurityConfigValidatorImpl.class)
@Documented
public @interface SecurityConfigValidator {
    String message() default "Invalid security settings";

    // Required by Jakarta Validation; empty groups place the check in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
