/*
 * Field constraint that Bean Validation finds at runtime and hands to the implementation class
 * named in @Constraint, so an object type value is rejected during validation of the enclosing
 * object rather than later in the query code.
 */
package io.arenadata.adcc.ui.domains.audit.validator;

import io.arenadata.adcc.ui.domains.audit.validator.impl.AuditOperationObjectTypeValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: an object type of the operation audit. Checked by AuditOperationObjectTypeValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AuditOperationObjectTypeValidatorImpl.class)
@Documented
public @interface AuditOperationObjectTypeValidator {
    // Default message of a violation, used unless a usage sets message.
    String message() default "Invalid object type";

    // Required by the constraint contract; empty groups place the check in the Default validation
    // group, and the payload carries no metadata.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
