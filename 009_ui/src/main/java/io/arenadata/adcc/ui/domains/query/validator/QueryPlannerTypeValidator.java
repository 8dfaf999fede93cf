/*
 * Bean Validation constraint kept at runtime and usable on fields only. Message, groups and
 * payload are the attributes the Constraint contract requires; the message is the violation text
 * unless the field sets its own, and empty groups run it in the default group.
 */
package io.arenadata.adcc.ui.domains.query.validator;

import io.arenadata.adcc.ui.domains.query.validator.impl.QueryPlannerTypeValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a planner type. Checked by QueryPlannerTypeValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = QueryPlannerTypeValidatorImpl.class)
@Documented
public @interface QueryPlannerTypeValidator {
    String message() default "Invalid planner type";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
