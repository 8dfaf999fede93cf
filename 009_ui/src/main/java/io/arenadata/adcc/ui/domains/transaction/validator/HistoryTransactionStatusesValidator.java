/*
 * Declares a field-level Bean Validation constraint; with runtime retention, the provider finds it
 * by reflection and applies the linked implementation to the whole field value.
 */
package io.arenadata.adcc.ui.domains.transaction.validator;

import io.arenadata.adcc.ui.domains.transaction.validator.impl.TransactionHistoryStatusesValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: every entry is a history transaction status. Checked by TransactionHistoryStatusesValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TransactionHistoryStatusesValidatorImpl.class)
@Documented
public @interface HistoryTransactionStatusesValidator {
    // Single message for the field when the implementation returns false; overridable at the use
    // site.
    String message() default "Invalid statuses";

    // Empty groups place it in the Default group, which @Valid without groups validates.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
