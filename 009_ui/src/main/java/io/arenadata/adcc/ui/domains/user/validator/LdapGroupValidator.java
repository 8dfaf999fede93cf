/*
 * Marks a field for Jakarta Bean Validation, which calls the class named in @Constraint and
 * reports the message below when the check fails. The default message covers both failures the
 * Javadoc describes, so a caller cannot tell which one occurred.
 */
package io.arenadata.adcc.ui.domains.user.validator;

import io.arenadata.adcc.ui.domains.user.validator.impl.LdapGroupValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: the LDAP group id exists on the LDAP server and has no mapping yet. Checked by LdapGroupValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = LdapGroupValidatorImpl.class)
@Documented
public @interface LdapGroupValidator {
    String message() default "LDAP group not found";

    // Required by Jakarta Validation; an empty array means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
