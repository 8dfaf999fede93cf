/*
 * Contract for deriving GpMetrics from a process's command-line string.
 */
package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.GpMetrics;

public interface GpMetricsProcessor {

    GpMetrics process(String processCommandLine);

}
