/*
 * Validates a PostgreSQL JDBC URL for metrics export using the driver's own parser. Host, port and
 * database name must all be present. Missing parts are reported together in one custom message.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.ui.domains.cluster.validator.ExportDatabaseUrlValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.postgresql.Driver;

public class ExportDatabaseUrlValidatorImpl implements ConstraintValidator<ExportDatabaseUrlValidator, String> {

    private static final String HOST_PROPERTY = "PGHOST";
    private static final String PORT_PROPERTY = "PGPORT";
    private static final String DB_NAME_PROPERTY = "PGDBNAME";

    @Override
    public boolean isValid(final String databaseUrl, final ConstraintValidatorContext constraintValidatorContext) {
        // A null or whitespace-only URL is rejected with its own message.
        if (databaseUrl != null && !databaseUrl.isBlank()) {
            // The driver returns null for a URL it does not recognise. Passing null means no
            // default properties are merged in.
            Properties properties = Driver.parseURL(databaseUrl, null);
            // This path returns false without a custom message, so the annotation's default
            // message is used.
            if (Objects.isNull(properties) || properties.isEmpty()) {
                return false;
            } else {

                String host = properties.getProperty(HOST_PROPERTY);
                String port = properties.getProperty(PORT_PROPERTY);
                String dbname = properties.getProperty(DB_NAME_PROPERTY);
                List<String> errors = new ArrayList<>();

                if (Objects.isNull(host)) {
                    errors.add("Host is required parameter");
                }

                if (Objects.isNull(port)) {
                    errors.add("Port is required parameter");
                }

                if (Objects.isNull(dbname)) {
                    errors.add("Database name is required parameter");
                }

                if (errors.isEmpty()) {
                    return true;
                } else {
                    // Messages are joined with "." and no space, for example "Host is required
                    // parameter.Port is required parameter".
                    setError(constraintValidatorContext, String.join(".", errors));
                    return false;
                }
            }
        } else {
            setError(constraintValidatorContext, "Must not be null or blank");
            return false;
        }
    }

    private void setError(ConstraintValidatorContext constraintValidatorContext, String error) {
        constraintValidatorContext.disableDefaultConstraintViolation();
        constraintValidatorContext.buildConstraintViolationWithTemplate(error)
                .addConstraintViolation();
    }
}
