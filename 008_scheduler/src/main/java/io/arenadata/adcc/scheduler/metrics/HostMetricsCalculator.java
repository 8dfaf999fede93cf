/*
 * Turns per-segment system metrics into per-host rows. For each cluster, the segment samples of
 * all sessions from a starting bucket on are grouped first by bucket id and then by host name, and
 * each bucket-and-host group becomes at most one row. A row holds the mean per-process CPU
 * percentage, the summed read and write bytes divided by the configured bucket size in seconds,
 * and the summed vmem. Groups whose mean CPU is below 0.01 give no row, so idle hosts are not
 * stored.
 */
package io.arenadata.adcc.scheduler.metrics;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.scheduler.configuration.properties.job.SystemMetricsJobProperties;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsStatisticHostDaoDto;
import io.arenadata.adcc.scheduler.dao.entity.metric.SegmentSystemMetricEntity;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

/**
 * Расчет метрик по хостам
 */
@RequiredArgsConstructor
public class HostMetricsCalculator {

    /**
     * Supplies the bucket size in seconds that turns summed read and write bytes into per-second
     * rates.
     */
    private final SystemMetricsJobProperties properties;

    /**
     * Делим метрики полученые с сегментов по хостам
     */
    public Collection<SystemMetricsStatisticHostDaoDto> calculate(SystemMetrics metrics, Long fromBucket) {
        // Flattens the rows of every cluster into one list; an empty cluster map gives an empty
        // list.
        return metrics.getClusters().values()
                .stream()
                .flatMap(x -> createHostMetrics(x, fromBucket))
                .toList();
    }

    private Stream<SystemMetricsStatisticHostDaoDto> createHostMetrics(SystemMetrics.Cluster cluster,
                                                                       Long fromBucketId) {
        // Outer key is the bucket id and inner key is the host name, so a host with samples in
        // three buckets yields three groups. Collectors.groupingBy builds HashMaps, so rows come
        // out in hash order, not bucket order.
        Map<Long, Map<String, List<SegmentSystemMetricEntity>>> grouped = getSegmentMetrics(cluster, fromBucketId)
                .collect(Collectors.groupingBy(SegmentSystemMetricEntity::getBucketId,
                        Collectors.groupingBy(SegmentSystemMetricEntity::getHostName)));

        return grouped
                .entrySet().stream()
                .flatMap(bucketEntry -> bucketEntry.getValue()
                        .entrySet().stream()
                        .map(hostEntry -> createHostMetrics(cluster.getClusterId(),
                                hostEntry.getKey(),
                                MetricUtil.toDate(bucketEntry.getKey()),
                                hostEntry.getValue())))
                .flatMap(Optional::stream);
    }

    private Stream<SegmentSystemMetricEntity> getSegmentMetrics(SystemMetrics.Cluster cluster, Long fromBucketId) {
        // Pulls the buckets of every session of the cluster, starting at fromBucketId with the
        // other arguments fixed, and flattens their segment sample lists into one stream.
        return cluster.getSessions()
                .values().stream()
                .map(x -> x.getBuckets(fromBucketId, false, null, true))
                .flatMap(x -> x.values().stream())
                .map(SystemMetrics.Cluster.Session.Bucket::getSegmentMetrics)
                .flatMap(Collection::stream);
    }

    private Optional<SystemMetricsStatisticHostDaoDto> createHostMetrics(
            int clusterId,
            String hostname,
            Timestamp datetime,
            Collection<SegmentSystemMetricEntity> metrics) {

        // CPU is averaged over the host's samples, not summed: samples of 20.0 and 40.0 give 30.0.
        // groupingBy never makes an empty group, so the 0.0 fallback is not reached from
        // createHostMetrics above.
        double cpuUsagePercent = metrics
                .stream()
                .mapToDouble(SegmentSystemMetricEntity::getCpuUsagePercentPerProc)
                .average()
                .orElse(0.0D);

        //Если значение нагрузки меньше 0.01% возвращаем пустой результат, чтобы не сохранять эту метрику в БД
        if (cpuUsagePercent < 0.01) {
            return Optional.empty();
        }

        // Integer division by the bucket size drops the remainder: 1,050 or 1,059 read bytes over
        // a 10-second bucket both give 105. A bucket size of 0 would throw ArithmeticException.
        // Vmem is summed without division.
        SystemMetricsStatisticHostDaoDto hostMetric = new SystemMetricsStatisticHostDaoDto(
                clusterId,
                hostname,
                datetime,
                cpuUsagePercent,
                metrics.stream()
                        .mapToLong(SegmentSystemMetricEntity::getReadBytes)
                        .sum() / properties.getBucketSizeSecondsOrDefault(),
                metrics.stream()
                        .mapToLong(SegmentSystemMetricEntity::getWriteBytes)
                        .sum() / properties.getBucketSizeSecondsOrDefault(),
                metrics.stream()
                        .mapToLong(SegmentSystemMetricEntity::getVmem)
                        .sum());
        return Optional.of(hostMetric);
    }

}
