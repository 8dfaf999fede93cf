/*
 * Checks a map of GUC name to value against a fixed allow-list. Each allowed GUC has its own value
 * predicate. Every problem found adds a separate escaped constraint violation, so a single call
 * can report several bad entries.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.common.enums.cluster.ClusterGuc;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterGucValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ClusterGucValidatorImpl implements ConstraintValidator<ClusterGucValidator, Map<String, String>> {

    /**
     * The match ignores case, so "TRUE" and "False" pass while "yes" or "1" do not.
     */
    private static final Predicate<String> BOOLEAN_PREDICATE = value -> value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
    /**
     * Accepts any non-negative int: "0" and "500" pass and "-1" fails. Text that is not an
     * integer, or that exceeds the int range, throws NumberFormatException, which the loop turns
     * into its own message.
     */
    private static final Predicate<String> FROM_ZERO_TO_MAX_PREDICATE = value -> Integer.parseInt(value) >= 0;

    private static final Map<String, Predicate<String>> ELIGIBLE_GUCS = Map.of(
            ClusterGuc.ADCC_MONITOR_INNER_QUERIES.getName(), BOOLEAN_PREDICATE,
            ClusterGuc.ADCC_MONITOR_UTILITY_INNER_QUERIES.getName(), BOOLEAN_PREDICATE,
            ClusterGuc.ADCC_EXPLAIN_LOG_ANALYZE.getName(), BOOLEAN_PREDICATE,
            ClusterGuc.ADCC_EXPLAIN_LOG_BUFFERS.getName(), BOOLEAN_PREDICATE,
            ClusterGuc.ADCC_EXPLAIN_LOG_TIMING.getName(), BOOLEAN_PREDICATE,
            ClusterGuc.ADCC_EXPLAIN_LOG_VERBOSE.getName(), BOOLEAN_PREDICATE,
            ClusterGuc.ADCC_EXPLAIN_LOG_MIN_DURATION.getName(), FROM_ZERO_TO_MAX_PREDICATE
    );

    @Override
    public boolean isValid(Map<String, String> gucs, ConstraintValidatorContext context) {
        List<String> errors = new ArrayList<>();

        // Every entry is checked, so errors for all keys are gathered before the result is
        // decided. An unknown key yields "not allowed" and its value is never tested.
        gucs.forEach((key, value) -> {
            try {
                if (ELIGIBLE_GUCS.containsKey(key)) {
                    if (!ELIGIBLE_GUCS.get(key).test(value)) {
                        errors.add(String.format("Guc '%s' cannot have value '%s'", key, value));
                    }
                } else {
                    errors.add(String.format("Guc '%s' is not allowed", key));
                }
            } catch (NumberFormatException nfe) {
                errors.add(String.format("Guc '%s' doesn't have correct integer value '%s'", key, value));
            }
        });

        // Each error becomes its own violation instead of one joined string.
        if (!errors.isEmpty()) {
            context.disableDefaultConstraintViolation();
            errors.forEach(error -> context.buildConstraintViolationWithTemplate(escapeMessageTemplate(error))
                    .addConstraintViolation());
            return false;
        } else {
            return true;
        }
    }

    private static String escapeMessageTemplate(final String message) {
        return message.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }

}
