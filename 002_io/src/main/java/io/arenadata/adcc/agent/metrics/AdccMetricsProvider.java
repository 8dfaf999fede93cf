/*
 * Contract for supplying the current collection of AdccMetrics.
 */
package io.arenadata.adcc.agent.metrics;

import io.arenadata.adcc.agent.metrics.model.AdccMetrics;

import java.util.Collection;

public interface AdccMetricsProvider {

    Collection<AdccMetrics> getMetrics();

}
