/*
 * Runs a data-access action and rethrows a PersistenceException caused by a
 * JDBCConnectionException as a DatabaseUnavailableException that names the given database. Any
 * other PersistenceException propagates unchanged.
 */
package io.arenadata.adcc.ui.common.dao;

import io.arenadata.adcc.ui.common.exception.DatabaseUnavailableException;

import jakarta.persistence.PersistenceException;

import java.util.function.Supplier;

import org.hibernate.exception.JDBCConnectionException;

public interface DatabaseUnavailableExceptionHandler {
    default <T> T executeWithExceptionHandling(Supplier<T> action, String databaseName) {
        try {
            return action.get();
        } catch (PersistenceException exception) {
            // Only the immediate cause is inspected, so a connection failure nested deeper keeps
            // its original exception type.
            if (exception.getCause() instanceof JDBCConnectionException) {
                throw new DatabaseUnavailableException(databaseName, exception);
            }
            throw exception;
        }
    }
}
