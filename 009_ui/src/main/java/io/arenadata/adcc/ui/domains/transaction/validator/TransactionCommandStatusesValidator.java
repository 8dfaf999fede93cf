/*
 * Declares a field-only Bean Validation constraint whose runtime retention allows the provider to
 * detect it and invoke the linked implementation on the field during validation.
 */
package io.arenadata.adcc.ui.domains.transaction.validator;

import io.arenadata.adcc.ui.domains.transaction.validator.impl.TransactionCommandStatusesValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: every entry is a query status. Checked by TransactionCommandStatusesValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TransactionCommandStatusesValidatorImpl.class)
@Documented
public @interface TransactionCommandStatusesValidator {
    // Reported once per rejected field; may be overridden where the annotation is placed.
    String message() default "Invalid statuses";

    // Default group membership comes from this empty array, so a groupless @Valid validates the
    // field.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
