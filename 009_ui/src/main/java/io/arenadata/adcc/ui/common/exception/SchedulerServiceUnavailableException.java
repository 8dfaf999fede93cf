/*
 * Service-unavailable exception with a fixed message naming the scheduler service; it takes no
 * arguments.
 */
package io.arenadata.adcc.ui.common.exception;

public class SchedulerServiceUnavailableException extends ServiceUnavailableException {

    public SchedulerServiceUnavailableException() {
        super("Scheduler service is unavailable");
    }
}
