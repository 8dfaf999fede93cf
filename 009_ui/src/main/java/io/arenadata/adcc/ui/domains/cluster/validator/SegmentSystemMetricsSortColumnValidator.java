/*
 * Field-only Bean Validation constraint; runtime retention lets the validator discover it on the
 * annotated sort field and pass the value to SegmentSystemMetricsSortColumnValidatorImpl.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.SegmentSystemMetricsSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the segment system metrics. Checked by SegmentSystemMetricsSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = SegmentSystemMetricsSortColumnValidatorImpl.class)
@Documented
public @interface SegmentSystemMetricsSortColumnValidator {
    // Same default text as the session monitor's sort constraint; groups and payload are mandatory
    // constraint members, empty by default.
    String message() default "Invalid sort column";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
