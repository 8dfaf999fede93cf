/*
 * Runtime field constraint for the operation audit sort column. Bean Validation runs the class
 * named in @Constraint when the object carrying the field is validated, so an unknown column is
 * rejected before sorting is attempted.
 */
package io.arenadata.adcc.ui.domains.audit.validator;

import io.arenadata.adcc.ui.domains.audit.validator.impl.AuditOperationSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the operation audit table. Checked by AuditOperationSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AuditOperationSortColumnValidatorImpl.class)
@Documented
public @interface AuditOperationSortColumnValidator {
    // Default violation message; it is the same text as the login audit sort constraint.
    String message() default "Invalid sort column";

    // Required by the constraint contract; the empty defaults keep the check in the Default group
    // with no payload.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
