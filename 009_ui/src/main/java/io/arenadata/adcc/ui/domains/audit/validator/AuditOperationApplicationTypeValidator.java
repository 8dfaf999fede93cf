/*
 * Declares a runtime-retained field constraint that Bean Validation resolves through @Constraint
 * to its implementation class, so the application type is checked whenever the enclosing object is
 * validated, for example as a controller argument marked @Valid.
 */
package io.arenadata.adcc.ui.domains.audit.validator;

import io.arenadata.adcc.ui.domains.audit.validator.impl.AuditOperationApplicationTypeValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: an application type of the operation audit. Checked by AuditOperationApplicationTypeValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AuditOperationApplicationTypeValidatorImpl.class)
@Documented
public @interface AuditOperationApplicationTypeValidator {
    // Default violation text; a usage can override it with its own message attribute.
    String message() default "Invalid application type";

    // groups and payload are mandatory members of every Bean Validation constraint; with empty
    // defaults the check belongs to the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
