/*
 * Runtime-retained field constraint under Bean Validation. Its three attributes are the ones the
 * Constraint contract requires: the message is reported on violation unless overridden, and groups
 * and payload default to empty, placing the check in the default group.
 */
package io.arenadata.adcc.ui.domains.query.validator;

import io.arenadata.adcc.ui.domains.query.validator.impl.QueryMonitorStatusesValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: every entry is an active query status. Checked by QueryMonitorStatusesValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = QueryMonitorStatusesValidatorImpl.class)
@Documented
public @interface QueryMonitorStatusesValidator {
    String message() default "Invalid statuses";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
