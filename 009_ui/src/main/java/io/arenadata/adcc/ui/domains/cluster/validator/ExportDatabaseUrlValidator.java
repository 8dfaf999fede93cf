/*
 * Field-only constraint placed on DatabaseConnectionUIDto.url, so the url is checked whenever that
 * connection is validated, including through the cascade from FetchAndCreateClusterUIDto.
 */
package io.arenadata.adcc.ui.domains.cluster.validator;

import io.arenadata.adcc.ui.domains.cluster.validator.impl.ExportDatabaseUrlValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field constraint: a PostgreSQL JDBC url with host, port and database. Checked by ExportDatabaseUrlValidatorImpl.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ExportDatabaseUrlValidatorImpl.class)
@Documented
public @interface ExportDatabaseUrlValidator {
    // Default violation text; groups and payload are members every constraint annotation must
    // declare.
    String message() default "Invalid database url";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
