/*
 * Declares a field-level Bean Validation constraint. Runtime retention lets the provider find it
 * and call the linked implementation on the annotated field whenever the owning object is
 * validated.
 */
package io.arenadata.adcc.ui.domains.transaction.validator;

import io.arenadata.adcc.ui.domains.transaction.validator.impl.TransactionMonitorSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the transaction monitor. Checked by TransactionMonitorSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TransactionMonitorSortColumnValidatorImpl.class)
@Documented
public @interface TransactionMonitorSortColumnValidator {
    // Violation message used when the implementation rejects the value; overridable per field.
    String message() default "Invalid sort column";

    // Empty groups mean the Default group, which a plain @Valid on the request argument checks.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
