/*
 * Supplies one batch of process metrics per call; reading may fail with IOException.
 */
package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.AdccMetrics;

import java.io.IOException;
import java.util.List;

public interface ProcessMetricService {
    List<AdccMetrics> getMetrics() throws IOException;
}
