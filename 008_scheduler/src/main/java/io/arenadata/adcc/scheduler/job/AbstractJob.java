/*
 * Runs each Quartz job inside a history record: execute opens an entry under the job key's name
 * and group, calls the subclass's exec, then marks the entry done. Any exception is logged, saved
 * as the entry's error and not rethrown. getIntervalInSeconds lets subclasses read the spacing of
 * the trigger's fire times.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.scheduler.dao.JobHistoryDao;

import java.util.Date;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;

@NoArgsConstructor
@AllArgsConstructor
@Slf4j
public abstract class AbstractJob implements Job {

    @Autowired
    private JobHistoryDao jobHistoryDao;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        Long id = null;
        try {
            id = jobHistoryDao.start(jobExecutionContext.getJobDetail().getKey().getName(), jobExecutionContext.getJobDetail().getKey().getGroup());
            exec(jobExecutionContext);
            jobHistoryDao.setDone(id);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // A null id means start itself failed, so there is no entry to mark.
            Optional.ofNullable(id).ifPresent(val -> jobHistoryDao.setError(val, e.getMessage()));
        }
    }

    protected abstract void exec(JobExecutionContext jobExecutionContext);

    protected int getIntervalInSeconds(JobExecutionContext jobExecutionContext) {
        Date previousFireTime = jobExecutionContext.getTrigger().getPreviousFireTime();
        Date nextFireTime = jobExecutionContext.getTrigger().getNextFireTime();
        // Milliseconds are truncated: fire times 12:00:00 and 12:05:00 give 300000 / 1000 = 300.
        long intervalInSeconds = (nextFireTime.getTime() - previousFireTime.getTime()) / 1000;
        log.debug("Interval {} s", intervalInSeconds);
        return (int) intervalInSeconds;
    }

}
