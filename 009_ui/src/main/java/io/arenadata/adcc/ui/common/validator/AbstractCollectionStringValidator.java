/*
 * Checks that every string in a collection belongs to a given set of allowed values, for use
 * inside Jakarta Bean Validation validators. On failure it replaces the default message with one
 * that names the offending values and the allowed ones.
 */
package io.arenadata.adcc.ui.common.validator;

import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import static java.lang.String.format;

public abstract class AbstractCollectionStringValidator {

    public boolean isValid(final Collection<String> values,
                           final ConstraintValidatorContext constraintValidatorContext,
                           final Collection<String> availableValues) {

        // A null collection is valid, and an empty one also passes because it yields no invalid
        // values.
        if (values == null) {
            return true;
        }

        // Collected into a set, so a repeated bad value is listed once and in no fixed order.
        final Set<String> invalidValues = values.stream()
                .filter(status -> !availableValues.contains(status))
                .collect(Collectors.toUnmodifiableSet());

        if (invalidValues.isEmpty()) {
            return true;
        }

        constraintValidatorContext.disableDefaultConstraintViolation();
        constraintValidatorContext
                .buildConstraintViolationWithTemplate(
                        format(
                                "Invalid values: [%s]. Available values: [%s].",
                                String.join(", ", invalidValues),
                                String.join(", ", availableValues)
                        ))
                .addConstraintViolation();

        return false;
    }
}
