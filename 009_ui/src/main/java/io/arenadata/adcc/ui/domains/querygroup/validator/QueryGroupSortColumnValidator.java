/*
 * Declares a Bean Validation constraint that may only be placed on fields. Runtime retention lets
 * the validation provider find it by reflection and run the linked implementation on each
 * annotated field.
 */
package io.arenadata.adcc.ui.domains.querygroup.validator;

import io.arenadata.adcc.ui.domains.querygroup.validator.impl.QueryGroupSortColumnValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a sort column of the query groups. Checked by QueryGroupSortColumnValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = QueryGroupSortColumnValidatorImpl.class)
@Documented
public @interface QueryGroupSortColumnValidator {
    // Text reported when the implementation rejects the value; a field can override it.
    String message() default "Invalid sort column";

    // Empty groups put the constraint in the Default group, which a plain @Valid checks.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
