/*
 * Unchecked exception that wraps a cause and keeps the name of the affected database for handlers
 * to read. Its message comes from the cause, because only the cause is passed to RuntimeException.
 */
package io.arenadata.adcc.ui.common.exception;

public class DatabaseUnavailableException extends RuntimeException {

    private final String databaseName;

    public DatabaseUnavailableException(final String databaseName, Throwable cause) {
        super(cause);
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

}
