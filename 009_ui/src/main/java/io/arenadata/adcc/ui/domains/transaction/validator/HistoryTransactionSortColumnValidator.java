/*
 * Declares a constraint usable only on fields. Its runtime retention lets the Bean Validation
 * provider discover it and run the linked implementation against the field's value during @Valid.
 */
package io.arenadata.adcc.ui.domains.transaction.validator;

import io.arenadata.adcc.ui.domains.transaction.validator.impl.TransactionHistorySortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the transaction history. Checked by TransactionHistorySortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TransactionHistorySortColumnValidatorImpl.class)
@Documented
public @interface HistoryTransactionSortColumnValidator {
    // Message reported on rejection; a field's annotation may replace it.
    String message() default "Invalid sort column";

    // No groups means the Default group, so plain @Valid on a request argument checks it.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
