/*
 * Each execute call takes one snapshot of process metrics and sends it through the client. If the
 * cluster is reported as archived, the call returns at once. Otherwise it reads the current time
 * on the shared system clock and derives a bucket id from it. It then collects metrics from the
 * provider, counts each one under its message name, and sends the non-empty batch as a single
 * ProcessMetricSnapshot. Every exception is logged and swallowed, so a failed run does not reach
 * the caller. getInterval reports the configured number of seconds between runs.
 */
package io.arenadata.adcc.agent.metrics.executor;

import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.TimeStamp;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.metrics.AdccMetricsProvider;
import io.arenadata.adcc.agent.metrics.model.AdccMetrics;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;
import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.common.util.StringUtil;

import java.time.LocalDateTime;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProcessMetricExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ProcessMetricExecutor.class);
    private final AdccClient adccClient;
    private final AdccMetricsProvider adccMetricsProvider;
    /**
     * Computed once in the constructor from the configured cluster name and sent as the cluster
     * field of every snapshot.
     */
    private final int clusterHashcode;
    private final ProcessMetricExecutorProperties properties;
    private final ClusterArchivedProvider clusterArchivedProvider;
    /**
     * Counter taken from the provider's in-counter and incremented once for each collected metric,
     * keyed by that metric's message name.
     */
    private final CounterService<String> inCounter;
    private final int copyFactor;

    public ProcessMetricExecutor(
        final AdccClient adccClient,
        final AdccMetricsProvider adccMetricsProvider,
        final AdccAgentProperties adccAgentProperties,
        final ProcessMetricExecutorProperties properties,
        final ClusterArchivedProvider clusterArchivedProvider,
        final CounterServiceProvider counterServiceProvider) {

        this.adccClient = adccClient;
        this.adccMetricsProvider = adccMetricsProvider;
        this.clusterHashcode = StringUtil.getHashcodeFromLowerCaseString(adccAgentProperties.getClusterName());
        this.properties = properties;
        this.clusterArchivedProvider = clusterArchivedProvider;
        this.copyFactor = properties.getCopyFactor();
        this.inCounter = counterServiceProvider.getIn();
    }

    public void execute() {
        try {
            // Checked first, so an archived cluster neither reads metrics, counts them nor sends
            // anything.
            if (clusterArchivedProvider.get()) {
                return;
            }
            // A single instant feeds both the bucket id and the snapshot stamp, so the two always
            // describe the same moment.
            LocalDateTime datetime = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK);
            long bucketId = MetricUtil.toBucketId(datetime);
            Collection<AdccMetrics> metrics = adccMetricsProvider.getMetrics();
            // Counting happens before the empty check; an empty collection simply counts nothing.
            metrics.forEach(metric -> { inCounter.inc(EurekaUtils.getMessageName(metric)); });
            // An empty batch is not sent at all, so the client never receives a snapshot with no
            // metrics.
            if (metrics.isEmpty()) {
                return;
            }
            // Seconds come from the shared zone offset, and microseconds come from nanoseconds
            // divided by 1000, for example 123456789 ns gives 123456 µs; each metric is flattened
            // with AdccMetrics.transform.
            adccClient.sendMetrics(ProcessMetricSnapshot.newBuilder()
                    .setBucketId(bucketId)
                    .setStamp(TimeStamp.newBuilder()
                            .setSec(datetime.toEpochSecond(CommonConfiguration.ZONE_OFFSET))
                            .setUsec(datetime.getNano() / 1000)
                            .build())
                    .setCluster(clusterHashcode)
                    .setHostName(properties.getHostName())
                    .addAllMetrics(metrics.stream().map(AdccMetrics::transform).toList())
                    .build());
        } catch (Exception e) {
            // The message and stack trace are logged and the exception is dropped, so later runs
            // still go ahead.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Seconds between two runs.
     */
    public int getInterval() {
        return properties.getQueryIntervalInSeconds();
    }

    private ProcessMetricSnapshot.ProcessMetric getCopyMetrics(int copyIndex, final ProcessMetricSnapshot.ProcessMetric metrics) {
        return ProcessMetricSnapshot.ProcessMetric.newBuilder(metrics)
                .setCcnt(Utils.getCopyCcnt(metrics.getCcnt(), copyFactor, copyIndex))
                .build();
    }
}
