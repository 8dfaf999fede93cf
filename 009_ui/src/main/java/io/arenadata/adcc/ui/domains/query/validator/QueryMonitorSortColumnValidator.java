/*
 * Bean Validation constraint, retained at runtime and placed only on fields. Message, groups and
 * payload are the attributes the Constraint contract requires; the message is the violation text
 * unless the field overrides it, and empty groups mean the default group.
 */
package io.arenadata.adcc.ui.domains.query.validator;

import io.arenadata.adcc.ui.domains.query.validator.impl.QueryMonitorSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the query monitor. Checked by QueryMonitorSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = QueryMonitorSortColumnValidatorImpl.class)
@Documented
public @interface QueryMonitorSortColumnValidator {
    String message() default "Invalid sort column";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
