/*
 * Declares a Bean Validation constraint for fields. Runtime retention lets the validation provider
 * find it by reflection and run JobHistoryStatusesValidatorImpl on the annotated collection.
 */
package io.arenadata.adcc.ui.domains.job.validator;

import io.arenadata.adcc.ui.domains.job.validator.impl.JobHistoryStatusesValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: every entry is a JobStatusEnum name. Checked by JobHistoryStatusesValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = JobHistoryStatusesValidatorImpl.class)
@Documented
public @interface JobHistoryStatusesValidator {
    // Reported when any entry fails; a use site can override it per field.
    String message() default "Invalid statuses";

    // Jakarta requires groups and payload on every constraint; the empty default puts the check in
    // the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
