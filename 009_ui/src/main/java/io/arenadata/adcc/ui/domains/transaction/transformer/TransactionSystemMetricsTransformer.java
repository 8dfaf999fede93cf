/*
 * Turns cluster-level and per-segment transaction metric entities into the DTOs of the details,
 * monitor and history views. Byte averages and sums go through Utils.getValuePerSec with an
 * interval read once from config.system-metrics.interval. Totals, maxima and skews are copied
 * unchanged. The history mapping reuses the monitor mapping, so both lists show the same numbers,
 * and only the details mapping accepts a null entity.
 */
package io.arenadata.adcc.ui.domains.transaction.transformer;

import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.ClusterTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.SegmentTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionHistorySystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionMonitorSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionSegmentSystemMetricsUIDto;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TransactionSystemMetricsTransformer {

    /**
     * Configured metrics interval, fixed at construction and shared by every conversion in this
     * class.
     */
    private final int interval;

    public TransactionSystemMetricsTransformer(@Value("${config.system-metrics.interval}") final int interval) {
        this.interval = interval;
    }

    /**
     * Entry point for the details view; needRefresh is passed through untouched in both branches.
     */
    public TransactionDetailsSystemMetricsUIDto transform(final ClusterTransactionMetricEntity clusterMetrics, boolean needRefresh) {
        // With no cluster metrics, the DTO carries only the refresh flag, so a missing entity
        // still yields a DTO.
        if (clusterMetrics == null) {
            return new TransactionDetailsSystemMetricsUIDto(needRefresh);
        }

        return createSystemMetric(clusterMetrics, needRefresh);
    }

    /**
     * The metrics of a transaction in the monitor list; the read and write averages become rates.
     */
    public TransactionMonitorSystemMetricsUIDto transformMonitorMetrics(final ClusterTransactionMetricEntity clusterMetrics) {
        // Unlike transform, this has no null check, so callers must pass a non-null entity. The
        // three skews are grouped into a nested SystemMetricsUIDto, and the remaining values
        // follow as positional arguments.
        return new TransactionMonitorSystemMetricsUIDto(
                new SystemMetricsUIDto(clusterMetrics.getCpuSkew(), clusterMetrics.getReadSkew(), clusterMetrics.getWriteSkew()),
                clusterMetrics.getCpuUsageTotal(),
                clusterMetrics.getCpuUsagePercentAvg(),
                clusterMetrics.getMemMax(),
                clusterMetrics.getMemAvg(),
                clusterMetrics.getMemSkew(),
                clusterMetrics.getVmemMax(),
                clusterMetrics.getVmemAvg(),
                clusterMetrics.getVmemSkew(),
                clusterMetrics.getReadBytesTotal(),
                Utils.getValuePerSec(clusterMetrics.getReadBytesAvg(), interval),
                Utils.getValuePerSec(clusterMetrics.getWriteBytesAvg(), interval),
                clusterMetrics.getWriteBytesTotal(),
                clusterMetrics.getCpuUsagePerProcPercent());
    }

    /**
     * The same values as transformMonitorMetrics, in the history list's type.
     */
    public TransactionHistorySystemMetricsUIDto transformHistoryMetrics(final ClusterTransactionMetricEntity clusterMetrics) {
        // Built from the monitor DTO rather than from the entity, so the read and write averages
        // are already converted and are copied as they are. Converting them again here would apply
        // the interval twice.
        final TransactionMonitorSystemMetricsUIDto metrics = transformMonitorMetrics(clusterMetrics);
        return new TransactionHistorySystemMetricsUIDto(metrics, metrics.getCpuUsageTotal(), metrics.getCpuUsagePercentAvg(),
                metrics.getMemMax(), metrics.getMemAvg(), metrics.getMemSkew(), metrics.getVmemMax(), metrics.getVmemAvg(),
                metrics.getVmemSkew(), metrics.getReadBytesTotal(), metrics.getReadBytesAvg(), metrics.getWriteBytesAvg(),
                metrics.getWriteBytesTotal(), metrics.getCpuUsagePerProcPercent());
    }

    public Collection<TransactionSegmentSystemMetricsUIDto> transformSegmentMetrics(Collection<SegmentTransactionMetricEntity> segmentMetrics) {
        // Maps each segment entity one to one, keeping input order. An empty input gives an empty
        // list, and Stream.toList returns an unmodifiable list. Read and write bytes go through
        // longValue before Double.valueOf, which drops any fractional part, so 1500.7 becomes
        // 1500.0 before the per-second conversion.
        return segmentMetrics.stream()
                .map(entity -> new TransactionSegmentSystemMetricsUIDto(
                        entity.getSegId(),
                        entity.getHostname(),
                        entity.getCpuUsagePercent(),
                        entity.getMem(),
                        entity.getVmem(),
                        Utils.getValuePerSec(Double.valueOf(entity.getReadBytes().longValue()), interval),
                        Utils.getValuePerSec(Double.valueOf(entity.getWriteBytes().longValue()), interval)))
                .toList();
    }

    /**
     * Details-view mapping. Unlike the monitor DTO, it converts both the byte sums and the byte
     * averages with the interval, and it also carries the memory and vmem totals. In the
     * positional list, needRefresh sits between the averages and the totals.
     */
    private TransactionDetailsSystemMetricsUIDto createSystemMetric(final ClusterTransactionMetricEntity clusterMetrics, boolean needRefresh) {
        return new TransactionDetailsSystemMetricsUIDto(
                clusterMetrics.getCpuUsagePercentAvg(),
                clusterMetrics.getCpuSkew(),
                clusterMetrics.getMemTotal(),
                clusterMetrics.getMemMax(),
                clusterMetrics.getMemSkew(),
                clusterMetrics.getVmemTotal(),
                clusterMetrics.getVmemMax(),
                clusterMetrics.getVmemSkew(),
                Utils.getValuePerSec(clusterMetrics.getReadBytesSum(), interval),
                Utils.getValuePerSec(clusterMetrics.getWriteBytesSum(), interval),
                clusterMetrics.getReadSkew(),
                clusterMetrics.getWriteSkew(),
                Utils.getValuePerSec(clusterMetrics.getReadBytesAvg(), interval),
                Utils.getValuePerSec(clusterMetrics.getWriteBytesAvg(), interval),
                clusterMetrics.getMemAvg(),
                clusterMetrics.getVmemAvg(),
                needRefresh,
                clusterMetrics.getCpuUsageTotal(),
                clusterMetrics.getReadBytesTotal(),
                clusterMetrics.getWriteBytesTotal(),
                clusterMetrics.getCpuUsagePerProcPercent()
        );
    }
}
