/*
 * Bean Validation constraint, kept at runtime and allowed only on fields. Its message, groups and
 * payload are the three attributes the Constraint contract requires; the message becomes the
 * violation text unless the field overrides it, and groups selects when the check runs.
 */
package io.arenadata.adcc.ui.domains.query.validator;

import io.arenadata.adcc.ui.domains.query.validator.impl.QueryHistorySortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the query history. Checked by QueryHistorySortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = QueryHistorySortColumnValidatorImpl.class)
@Documented
public @interface QueryHistorySortColumnValidator {
    String message() default "Invalid sort column";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
