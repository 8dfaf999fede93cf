/*
 * Declares a Bean Validation constraint for fields, kept at runtime so the provider sees it and
 * delegates the check of the field's value to the linked implementation.
 */
package io.arenadata.adcc.ui.domains.transaction.validator;

import io.arenadata.adcc.ui.domains.transaction.validator.impl.TransactionCommandsSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the transaction commands. Checked by TransactionCommandsSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TransactionCommandsSortColumnValidatorImpl.class)
@Documented
public @interface TransactionCommandsSortColumnValidator {
    // The text returned in the violation when the check fails; a field may set its own.
    String message() default "Invalid sort column";

    // With no groups listed, the constraint is in the Default group and runs under a plain @Valid.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
