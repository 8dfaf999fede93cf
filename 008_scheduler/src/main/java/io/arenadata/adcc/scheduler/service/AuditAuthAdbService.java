/*
 * Declares a single save operation with no arguments.
 */
package io.arenadata.adcc.scheduler.service;

public interface AuditAuthAdbService {
    void save();
}
