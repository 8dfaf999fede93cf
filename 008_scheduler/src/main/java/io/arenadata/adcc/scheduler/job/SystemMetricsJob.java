/*
 * Copies a window of system metric buckets from SystemMetricsService to every registered
 * SaveSystemMetricsService at once, as a Quartz job that never overlaps itself and saves its job
 * data after each run. exec reads the configured bucket interval from the merged job data and the
 * last moved bucket id from the job detail's own map, then computes a start bucket. move fetches
 * that range, runs one save task per sink on the shared executor, and writes the new last bucket
 * id back to the detail map. Errors from all sinks are joined into one RuntimeException, thrown
 * before the state is updated, so a failed run leaves the stored position unchanged.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataHelper;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataKey;
import io.arenadata.adcc.scheduler.job.jobdata.SystemMetricsJobData;
import io.arenadata.adcc.scheduler.metrics.SystemMetrics;
import io.arenadata.adcc.scheduler.service.SaveSystemMetricsService;
import io.arenadata.adcc.scheduler.service.SystemMetricsService;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@DisallowConcurrentExecution
@PersistJobDataAfterExecution
@RequiredArgsConstructor
public class SystemMetricsJob extends AbstractJob {
    /**
     * Overlap taken off the computed start, so each run reads again the 10 buckets before its
     * stored position; for example, a stored last bucket of 1000 starts the next read at 990.
     */
    private static final int SYSTEM_METRICS_BUCKET_SAFE_SIZE = 10;

    @Autowired
    private SystemMetricsService systemMetricsService;
    @Autowired
    private Collection<SaveSystemMetricsService> saveSystemMetricsServices;
    @Autowired
    @Qualifier("systemMetricsExecutorService")
    private ExecutorService executorService;
    @Autowired
    private JobDataHelper jobDataHelper;

    public SystemMetricsJob(JobHistoryDao jobHistoryDao,
                            SystemMetricsService systemMetricsService,
                            Collection<SaveSystemMetricsService> saveSystemMetricsService,
                            @Qualifier("systemMetricsExecutorService") ExecutorService executorService,
                            JobDataHelper jobDataHelper) {
        super(jobHistoryDao);
        this.systemMetricsService = systemMetricsService;
        this.saveSystemMetricsServices = saveSystemMetricsService;
        this.executorService = executorService;
        this.jobDataHelper = jobDataHelper;
    }

    @Override
    public void exec(JobExecutionContext jobExecutionContext) {
        // With no sinks there is nothing to save to, so the job returns before querying the source
        // and writes no state.
        if (saveSystemMetricsServices.isEmpty()) {
            log.debug("No services to save metrics");
            return;
        }

        log.debug("Started system metrics move job");

        // An empty max bucket id means the source holds no metrics; nothing moves and the stored
        // state stays as it was.
        systemMetricsService.getMaxBucketId().ifPresentOrElse(
                maxBucketId -> {
                    // Config is read from the merged map (job detail plus trigger data), but state
                    // is read from and written to the job detail's own map, which
                    // @PersistJobDataAfterExecution stores after the run.
                    JobDataMap jobDataMap = jobExecutionContext.getMergedJobDataMap();
                    Integer maxBucketInterval = jobDataHelper.getJobDataObj(jobDataMap,
                        SystemMetricsJobData.class, JobDataKey.JOB_DATA_CONFIG_KEY).getMaxBucketInterval();

                    JobDataMap jobDataMapState = jobExecutionContext.getJobDetail().getJobDataMap();
                    SystemMetricsJobData systemMetricsJobDataState = getSystemMetricsJobDataState(jobDataMapState);

                    long startBucketId = getStartBucketId(maxBucketId, maxBucketInterval,
                        systemMetricsJobDataState.getLastBucketId());

                    move(startBucketId, maxBucketId, systemMetricsJobDataState, jobDataMapState);
                },
            () -> log.debug("No metrics to move")
        );

        log.debug("Finished system metrics move job");
    }

    /**
     * An empty detail map, as on a first run, yields a new default state object instead of asking
     * the helper to deserialize a missing key.
     */
    private SystemMetricsJobData getSystemMetricsJobDataState(JobDataMap jobDataMapState) {
        if (jobDataMapState.isEmpty()) {
            return new SystemMetricsJobData();
        }

        return jobDataHelper.getJobDataObj(jobDataMapState, SystemMetricsJobData.class, JobDataKey.JOB_DATA_STATE_KEY);
    }

    /**
     * start = max(lastBucketId, maxBucketId - interval * 5) - 10, so a stale or missing position
     * is clamped to five intervals back. Example: max 10000, interval 100 gives a floor of 9500;
     * last 9800 gives 9790, last null or 9000 gives 9490. The 5L keeps the product in long
     * arithmetic.
     */
    private long getStartBucketId(long maxBucketId, Integer maxBucketInterval, Long lastBucketId) {
        long startBucketIdByDatabase = maxBucketId - maxBucketInterval * 5L;

        lastBucketId = Optional.ofNullable(lastBucketId)
            .map(value -> Math.max(value, startBucketIdByDatabase))
            .orElse(startBucketIdByDatabase);

        return lastBucketId - SYSTEM_METRICS_BUCKET_SAFE_SIZE;
    }

    /**
     * The state is set to the last bucket reported by the fetched metrics only after execute
     * returns without throwing.
     */
    private void move(long startBucketId, long endBucketId, SystemMetricsJobData systemMetricsJobDataState,
                      JobDataMap jobDataMap) {

        SystemMetrics metrics = systemMetricsService.getMetrics(startBucketId, endBucketId);
        Collection<Callable<Optional<String>>> tasks = getTasks(startBucketId, metrics);

        execute(tasks);

        systemMetricsJobDataState.setLastBucketId(metrics.getLastBucketId());
        jobDataHelper.updateJobData(jobDataMap, systemMetricsJobDataState, JobDataKey.JOB_DATA_STATE_KEY);
    }

    /**
     * Every sink gets the same metrics object and the start bucket converted by MetricUtil.toDate;
     * an empty Optional marks success, and an exception is logged and turned into its message so
     * one sink cannot stop the others.
     */
    private Collection<Callable<Optional<String>>> getTasks(long startBucketId, SystemMetrics metrics) {
        return saveSystemMetricsServices.stream()
            .map(service -> (Callable<Optional<String>>) () -> {
                try {
                    service.saveMetrics(MetricUtil.toDate(startBucketId), metrics);
                    return Optional.empty();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    return Optional.of(e.getMessage());
                }
            })
            .toList();
    }

    private void execute(Collection<Callable<Optional<String>>> tasks) {
        try {
            // invokeAll blocks until every task has finished; a failure from future.get is turned
            // into a message too, and only non-empty messages are joined with "; ".
            String errors = executorService.invokeAll(tasks)
                .stream()
                .map(future -> {
                    try {
                        return future.get();
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        return Optional.of(e.getMessage());
                    }
                })
                .flatMap(Optional::stream)
                .collect(Collectors.joining("; "));

            if (!errors.isBlank()) {
                throw new RuntimeException(errors);
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is rethrown unchecked, so the state update in move is
            // skipped.
            throw new RuntimeException(e);
        }
    }
}
