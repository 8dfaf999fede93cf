/*
 * Unchecked exception that carries only a message and no cause.
 */
package io.arenadata.adcc.common.exception;

public class AdccException extends RuntimeException {

    public AdccException(String message) {
        super(message);
    }
}
