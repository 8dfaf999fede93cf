/*
 * Unchecked exception with a fixed message, so every place that throws it reports the same text.
 */
package io.arenadata.adcc.common.exception;

/**
 * A search was asked for without any of the filters it requires.
 */
public class NotAllowedMissingPredicatesException extends RuntimeException {

    public NotAllowedMissingPredicatesException() {
        super("The search needs at least one filter");
    }
}
