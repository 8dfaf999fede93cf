/*
 * Runs the process metric executor on a timer of its own.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;

/**
 * Collects and sends the process metrics every intervalSec seconds.
 */
public class ProcessMetricScheduler extends AbstractScheduler {

    public ProcessMetricScheduler(final ProcessMetricExecutor processMetricExecutor, int intervalSec) {
        // The interval is given in seconds; e.g. 1 becomes 1000 ms.
        super(processMetricExecutor::execute, intervalSec * 1000, ProcessMetricScheduler.class.getSimpleName());
    }
}
