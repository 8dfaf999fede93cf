/*
 * Runtime field constraint for the operation result filter. @Constraint binds it to its
 * implementation class, so any validation of the object that holds the field, such as a @Valid
 * controller argument, rejects unsupported values before they are used.
 */
package io.arenadata.adcc.ui.domains.audit.validator;

import io.arenadata.adcc.ui.domains.audit.validator.impl.AuditOperationOperationResultValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: an operation result of the operation audit. Checked by AuditOperationOperationResultValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AuditOperationOperationResultValidatorImpl.class)
@Documented
public @interface AuditOperationOperationResultValidator {
    // Text of the reported violation when no message is given at the usage site.
    String message() default "Invalid operation result";

    // groups and payload must exist on every Bean Validation constraint; the empty defaults leave
    // the check in the Default group with no extra metadata.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
