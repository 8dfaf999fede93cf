/*
 * Marks a field for Jakarta Bean Validation. At runtime the engine instantiates the class named in
 * @Constraint and, when that class rejects the value, records the default message below.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.RoleValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: the role id names an existing role. Checked by RoleValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = RoleValidatorImpl.class)
@Documented
public @interface RoleValidator {
    String message() default "Role not found";

    // groups and payload must exist on any Jakarta constraint; empty groups means the Default
    // group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
