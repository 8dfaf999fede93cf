/*
 * Static helpers that stop executors with a bounded wait and build labels and derived counter
 * values from query and transaction messages.
 */
package io.arenadata.adcc.agent.utils;

import ADBCC.agent.QueryId;
import ADBCC.agent.TransactionStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Utils {
    private Utils() {
    }

    public static Collection<Runnable> shutdownExecutorService(final ScheduledExecutorService executorService) throws InterruptedException {
        // Uses a two-second grace period.
        return shutdownExecutorService(executorService, 2L);
    }

    public static Collection<Runnable> shutdownExecutorService(final ExecutorService executorService, final Long timeToWaitInSeconds) throws InterruptedException {
        // An executor that has already terminated skips shutdown and gets an empty list.
        if (!executorService.isTerminated()) {
            executorService.shutdown(); // Disable new tasks from being submitted

            // If tasks are still running after the wait, shutdownNow tries to stop them and
            // returns the queued tasks that never started.
            if (!executorService.awaitTermination(timeToWaitInSeconds, TimeUnit.SECONDS)) {
                return executorService.shutdownNow();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Negative for positive inputs, for example ccnt 5, copyFactor 3 and i 2 give -17.
     */
    public static int getCopyCcnt(int ccnt, int copyFactor, int i) {
        return -1 * ccnt * copyFactor - i;
    }

    /**
     * Joins ssid and ccnt with a hyphen.
     */
    public static String getLabel(final QueryId queryId) {
        return queryId.getSsid() + "-" + queryId.getCcnt();
    }

    public static String getLabel(final TransactionStatus status) {
        return status.getTmid() + "-"
                + status.getSsid() + "-"
                + status.getPid() + "-"
                + status.getVxid().getLxid() + "-"
                + status.getVxid().getBackendId();
    }
}
