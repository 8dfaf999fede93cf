/*
 * Runtime field constraint for the operation type filter. Bean Validation looks up the class named
 * in @Constraint and runs it whenever the enclosing object is validated, so a bad value fails
 * validation instead of reaching the query.
 */
package io.arenadata.adcc.ui.domains.audit.validator;

import io.arenadata.adcc.ui.domains.audit.validator.impl.AuditOperationOperationTypeValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: an operation type of the operation audit. Checked by AuditOperationOperationTypeValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AuditOperationOperationTypeValidatorImpl.class)
@Documented
public @interface AuditOperationOperationTypeValidator {
    // Violation text used when a usage does not set message.
    String message() default "Invalid operation type";

    // Mandatory constraint members; empty groups keep the check in the Default group, and the
    // payload adds no severity or other metadata.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
