/*
 * Registers the Quartz job that runs SessionMonitoringJob and enables it from the constructor with
 * an interval of 30. enable and pause wrap the base calls so callers of
 * SessionMonitoringJobService get unchecked exceptions, while the original is logged.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.job.SessionMonitoringJob;
import io.arenadata.adcc.scheduler.service.SessionMonitoringJobService;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SessionMonitoringJobRegister extends AbstractJobRegister implements SessionMonitoringJobService {
    /**
     * Interval passed to enable at startup.
     */
    private static final int DEFAULT_DELAY = 30;

    public SessionMonitoringJobRegister(Scheduler scheduler) {
        super(
                scheduler,
                new JobKey("Session monitoring job", "Session monitoring job group"),
                new TriggerKey("Session monitoring trigger", "Session monitoring trigger group"),
                SessionMonitoringJob.class,
                "To periodically save sessions state and aggregate it"
        );
        // A failure here is rethrown as IllegalArgumentException, which aborts creation of this
        // bean.
        enable(DEFAULT_DELAY);
    }

    @Override
    public void enable(int interval) {
        try {
            enableWithCheck(interval);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Only the message survives in the rethrown exception; the stack trace goes to the
            // log.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public void pause() {
        try {
            super.pause();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Same wrapping as enable, but as IllegalStateException.
            throw new IllegalStateException(e.getMessage());
        }
    }
}
