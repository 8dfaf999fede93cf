/*
 * Runtime-retained Bean Validation constraint for fields only. It carries the three attributes the
 * Constraint contract requires; the default message becomes the violation text unless overridden,
 * and groups and payload default to empty, so the check runs in the default group.
 */
package io.arenadata.adcc.ui.domains.query.validator;

import io.arenadata.adcc.ui.domains.query.validator.impl.QueryHistoryStatusesValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: every entry is a finished query status. Checked by QueryHistoryStatusesValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = QueryHistoryStatusesValidatorImpl.class)
@Documented
public @interface QueryHistoryStatusesValidator {
    String message() default "Invalid statuses";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
