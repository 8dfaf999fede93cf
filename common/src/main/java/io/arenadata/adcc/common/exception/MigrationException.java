/*
 * Unchecked, so callers of the migration service need not declare it; no cause is attached.
 */
package io.arenadata.adcc.common.exception;

/**
 * A request to the migration service failed; the message is the one the service gave, when it
 * gave one.
 */
public class MigrationException extends RuntimeException {

    public MigrationException(String message) {
        super(message);
    }
}
