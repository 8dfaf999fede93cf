/*
 * Declares one operation that aligns statuses with wait events.
 */
package io.arenadata.adcc.scheduler.service;

public interface WaitEventService {
    void syncStatusesWithWaitEvents();
}
