/*
 * The annotation is kept at runtime, and @Constraint ties it to its implementation class, so
 * Jakarta Bean Validation runs the check whenever the object holding the annotated field is
 * validated. It may be placed on fields only.
 */
package io.arenadata.adcc.ui.domains.audit.validator;

import io.arenadata.adcc.ui.domains.audit.validator.impl.AuditAuthSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the login audit table. Checked by AuditAuthSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AuditAuthSortColumnValidatorImpl.class)
@Documented
public @interface AuditAuthSortColumnValidator {
    // Violation text reported when the check fails, unless a usage sets its own.
    String message() default "Invalid sort column";

    // The empty groups and payload defaults are required by the Bean Validation constraint
    // contract; empty groups put the check in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
