/*
 * Lets string constraint validators share one check: null or a listed value passes, and anything
 * else records a single custom violation and fails.
 */
package io.arenadata.adcc.ui.common.validator;

import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;

import static java.lang.String.format;

public abstract class AbstractStringValidator {

    /**
     * A null value counts as valid. A rejected value replaces the default message with one that
     * names it and the allowed values.
     */
    public boolean isValid(final String value,
                           final ConstraintValidatorContext constraintValidatorContext,
                           final Collection<String> availableValues) {

        if (value == null || availableValues.contains(value)) {
            return true;
        }

        // Without this call the generic constraint message would be reported alongside the custom
        // one.
        constraintValidatorContext.disableDefaultConstraintViolation();
        // For value x and allowed values [a, b], the message reads: Invalid value: [x]. Available
        // values: [a, b].
        constraintValidatorContext
                .buildConstraintViolationWithTemplate(
                        format(
                                "Invalid value: [%s]. Available values: [%s].",
                                value,
                                String.join(", ", availableValues)
                        ))
                .addConstraintViolation();

        return false;
    }
}
