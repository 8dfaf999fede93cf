/*
 * Declares a field-only Bean Validation constraint. The runtime retention matters: without it the
 * provider could not see the annotation, and the linked implementation would never run.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.validator;

import io.arenadata.adcc.ui.domains.resourcegroup.validator.impl.ResourceGroupCommandsSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the resource-group commands. Checked by ResourceGroupCommandsSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ResourceGroupCommandsSortColumnValidatorImpl.class)
@Documented
public @interface ResourceGroupCommandsSortColumnValidator {
    // Violation text used when the implementation returns false; an annotated field may set its
    // own.
    String message() default "Invalid sort column";

    // Left empty, the constraint belongs to the Default group, so @Valid without groups validates
    // it.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
