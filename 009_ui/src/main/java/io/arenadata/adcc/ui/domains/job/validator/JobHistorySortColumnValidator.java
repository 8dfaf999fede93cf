/*
 * Declares a Bean Validation constraint for fields. Runtime retention lets the validation provider
 * find it by reflection and run JobHistorySortColumnValidatorImpl on the annotated value.
 */
package io.arenadata.adcc.ui.domains.job.validator;

import io.arenadata.adcc.ui.domains.job.validator.impl.JobHistorySortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the job history table. Checked by JobHistorySortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = JobHistorySortColumnValidatorImpl.class)
@Documented
public @interface JobHistorySortColumnValidator {
    // Reported when the check fails; a use site can override it per field.
    String message() default "Invalid sort column";

    // Jakarta requires groups and payload on every constraint; the empty default puts the check in
    // the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
