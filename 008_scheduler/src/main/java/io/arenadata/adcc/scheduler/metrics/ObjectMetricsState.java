/*
 * Aggregates the metrics of one tracked object within a single save cycle. A state is created per
 * object id, gets its cluster-level and/or segment-level record through the setters, and then
 * handleAndAggregate reads that object's session from the collected SystemMetrics. It keeps the
 * latest sample per segment inside the object's time window, builds one cluster-wide row from
 * those samples over the cluster topology, and resolves running totals. Until a matching session
 * is found, both stream getters are empty and getTotalMetrics returns null.
 */
package io.arenadata.adcc.scheduler.metrics;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.scheduler.dao.entity.metric.ClusterSystemMetricEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.SegmentSystemMetricEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;
import io.arenadata.adcc.scheduler.service.SystemMetricsService;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.DoubleSummaryStatistics;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Consumer;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RequiredArgsConstructor
public class ObjectMetricsState {

    private final int bucketSize;
    private final SystemMetricsService systemMetricsService;
    /**
     * Segment ids of the cluster. The cluster row walks these ids, so a segment with no sample
     * still counts, as zeros.
     */
    private final Collection<Integer> topology;
    @Getter
    private final long objectId;
    @Getter
    private final int clusterId;

    /**
     * At least one of the two records must be set before handleAndAggregate, or objectMetrics
     * there is null and getEndTime throws. The segment record is preferred for the time window,
     * while this record also provides the last update and the previous totals.
     */
    @Setter
    private ObjectClusterMetrics clusterMetrics;
    @Setter
    private ObjectSegmentsMetrics segmentsMetric;
    private ClusterSystemMetricEntity finalClusterMetrics;
    private Collection<SegmentSystemMetricEntity> finalSegmentMetrics;
    @Getter
    private SystemTotalMetricEntity totalMetrics;

    public void handleAndAggregate(SystemMetrics.Cluster cluster) {
        if (cluster == null) {
            return;
        }

        ObjectSystemMetrics objectMetrics = this.segmentsMetric != null ? this.segmentsMetric : this.clusterMetrics;
        // A null end time means the object is still open: the upper bound becomes Long.MAX_VALUE,
        // so every later bucket qualifies.
        Long bucketTo = Optional.ofNullable(objectMetrics.getEndTime())
                .map(Timestamp::toLocalDateTime)
                .map(MetricUtil::toBucketId)
                .orElse(Long.MAX_VALUE);
        long bucketFrom = MetricUtil.toBucketId(objectMetrics.getStartTime().toLocalDateTime());

        // With no matching session nothing is assigned, so this object yields no rows in this
        // cycle.
        cluster.getSession(objectMetrics.getSessionId()).ifPresent(session -> {
            Map<Integer, SegmentSystemMetricEntity> segmentMetrics = session.getLastSegmentMetrics(bucketFrom, bucketTo);
            this.finalSegmentMetrics = segmentMetrics.values();
            // The cluster row stays null when the only samples come from segment -1.
            this.finalClusterMetrics = createClusterMetrics(segmentMetrics).orElse(null);
            this.totalMetrics = resolveTotalMetrics(objectMetrics, session)
                    .orElseGet(() -> new SystemTotalMetricEntity(0L, 0L, 0L));
        });
    }

    public Stream<ClusterSystemMetricEntity> getClusterSystemMetrics() {
        return Optional.ofNullable(finalClusterMetrics).stream();
    }

    public Stream<SegmentSystemMetricEntity> getSegmentSystemMetrics() {
        return Optional.ofNullable(finalSegmentMetrics)
                .stream()
                .flatMap(Collection::stream);
    }

    private Optional<SystemTotalMetricEntity> resolveTotalMetrics(ObjectSystemMetrics objectMetrics,
                                                              SystemMetrics.Cluster.Session session) {
        // With an end time, totals come from systemMetricsService over the whole start-to-end
        // bucket range. If the object is still open, or the service finds nothing, totals are
        // computed from the collected samples instead.
        return Optional.ofNullable(objectMetrics.getEndTime())
                .flatMap(endTime -> systemMetricsService
                        .getTotalMetric(MetricUtil.toBucketId(objectMetrics.getStartTime().toLocalDateTime()),
                                MetricUtil.toBucketId(endTime.toLocalDateTime()),
                                objectMetrics.getSessionId()))
                .or(() -> Optional.of(calculateTotalMetrics(session)));
    }

    private SystemTotalMetricEntity calculateTotalMetrics(SystemMetrics.Cluster.Session session) {
        // Samples are read from the bucket of the last stored update on; with no cluster record or
        // no last update, null is passed as the lower bound.
        Long lastUpdateBucket = Optional.ofNullable(clusterMetrics)
                .map(ObjectClusterMetrics::getLastUpdate)
                .map(Timestamp::toLocalDateTime)
                .map(MetricUtil::toBucketId)
                .orElse(null);

        MetricStats stats = new MetricStats(bucketSize);
        session.getAllSegmentMetrics(lastUpdateBucket, null).forEach((segment, metrics) -> {
            // skip master entity
            if (segment >= 0) {
                metrics.forEach(stats);
            }
        });

        // New sums are added to the stored totals: a stored CPU time of 500 plus 120 new gives
        // 620. Without a cluster record only the new sums are returned.
        return stats.createTotalMetrics(clusterMetrics != null ? clusterMetrics.getTotalMetrics() : null);
    }

    private Optional<ClusterSystemMetricEntity> createClusterMetrics(Map<Integer, SegmentSystemMetricEntity> segmentMetrics) {
        // Any sample other than segment -1 is used, but only for the bucket, cluster and session
        // ids that label the row; the figures come from the stats.
        return segmentMetrics
                .values()
                .stream()
                .filter(entity -> entity.getSegId() != -1)
                .findAny()
                .map(sample -> {
                    MetricStats stats = new MetricStats(bucketSize);
                    // The walk follows the topology, not the map, so samples of segments outside
                    // the topology are ignored and a topology segment with no sample counts as
                    // zeros. For segments 0, 1 and 2 with CPU 30, 60 and no sample, the average is
                    // 30 and the max is 60.
                    topology.stream()
                            .filter(segment -> segment != -1)
                            .forEach(segment -> stats.accept(segmentMetrics.get(segment)));
                    return stats.createClusterMetrics(sample);
                });
    }

    @RequiredArgsConstructor
    private static class MetricStats implements Consumer<SegmentSystemMetricEntity> {
        private final int bucketSize;
        private final DoubleSummaryStatistics cpuStats = new DoubleSummaryStatistics();
        private final DoubleSummaryStatistics cpuStatsPerProc = new DoubleSummaryStatistics();
        private final LongSummaryStatistics readStats = new LongSummaryStatistics();
        private final LongSummaryStatistics readStatsPerSecond = new LongSummaryStatistics();
        private final LongSummaryStatistics writeStats = new LongSummaryStatistics();
        private final LongSummaryStatistics writeStatsPerSecond = new LongSummaryStatistics();
        private final LongSummaryStatistics memStats = new LongSummaryStatistics();
        private final LongSummaryStatistics vmemStats = new LongSummaryStatistics();
        private final LongAdder cpuTime = new LongAdder();

        @Override
        public void accept(SegmentSystemMetricEntity segment) {
            if (segment != null) {
                cpuStats.accept(segment.getCpuUsagePercent());
                cpuStatsPerProc.accept(segment.getCpuUsagePercentPerProc());
                readStats.accept(segment.getReadBytes());
                // Per-second values use integer division by the bucket size: 1,999 bytes in a
                // 10-second bucket count as 199.
                readStatsPerSecond.accept(segment.getReadBytes() / bucketSize);
                writeStats.accept(segment.getWriteBytes());
                writeStatsPerSecond.accept(segment.getWriteBytes() / bucketSize);
                memStats.accept(segment.getMem());
                vmemStats.accept(segment.getVmem());
                cpuTime.add(segment.getCpuTime());
            } else {
                addAbsentEntity();
            }
        }

        public SystemTotalMetricEntity createTotalMetrics(SystemTotalMetricEntity current) {
            if (current == null) {
                return new SystemTotalMetricEntity(cpuTime.sum(), readStats.getSum(), writeStats.getSum());
            } else {
                return new SystemTotalMetricEntity(current.getCpuUsageTotal() + cpuTime.sum(),
                        current.getReadBytesTotal() + readStats.getSum(),
                        current.getWriteBytesTotal() + writeStats.getSum());
            }
        }

        public ClusterSystemMetricEntity createClusterMetrics(SegmentSystemMetricEntity sample) {
            // Each group passes its average, its max, a skew from MetricUtil.calcSkew(average,
            // max) and its sum; the CPU group passes no max. The row starts with the summed raw
            // CPU time and ends with the average per-process CPU.
            return new ClusterSystemMetricEntity(sample.getBucketId(), sample.getCluster(), sample.getSessionId(),
                    cpuTime.sum(), cpuStats.getAverage(), cpuStats.getSum(),
                    MetricUtil.calcSkew(cpuStats.getAverage(), cpuStats.getMax()),
                    readStatsPerSecond.getAverage(), readStatsPerSecond.getMax(),
                    MetricUtil.calcSkew(readStatsPerSecond.getAverage(), readStatsPerSecond.getMax()),
                    readStatsPerSecond.getSum(), writeStatsPerSecond.getAverage(),
                    writeStatsPerSecond.getMax(),
                    MetricUtil.calcSkew(writeStatsPerSecond.getAverage(), writeStatsPerSecond.getMax()),
                    writeStatsPerSecond.getSum(), memStats.getAverage(), memStats.getMax(),
                    MetricUtil.calcSkew(memStats.getAverage(), memStats.getMax()),
                    memStats.getSum(), vmemStats.getAverage(), vmemStats.getMax(),
                    MetricUtil.calcSkew(vmemStats.getAverage(), vmemStats.getMax()),
                    vmemStats.getSum(), cpuStatsPerProc.getAverage());
        }

        /**
         * Zeros enter every averaged statistic, so a missing segment raises the count and lowers
         * averages. The raw read and write sums are left alone, which does not change totals.
         */
        public void addAbsentEntity() {
            cpuStats.accept(0D);
            cpuStatsPerProc.accept(0D);
            readStatsPerSecond.accept(0);
            writeStatsPerSecond.accept(0);
            memStats.accept(0);
            vmemStats.accept(0);
            cpuTime.add(0);
        }
    }

}
