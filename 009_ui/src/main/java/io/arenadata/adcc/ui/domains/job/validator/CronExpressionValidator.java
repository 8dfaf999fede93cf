/*
 * Declares a Bean Validation constraint for fields. Runtime retention lets the validation provider
 * find it by reflection and run CronExpressionValidatorImpl on each annotated field's value.
 */
package io.arenadata.adcc.ui.domains.job.validator;

import io.arenadata.adcc.ui.domains.job.validator.impl.CronExpressionValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a cron expression the scheduler accepts; null is rejected. Checked by CronExpressionValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CronExpressionValidatorImpl.class)
@Documented
public @interface CronExpressionValidator {
    // Reported when the check fails; a use site can override it per field.
    String message() default "Invalid cron expression";

    // Jakarta requires groups and payload on every constraint; the empty default puts the check in
    // the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
