/*
 * Turns stored query metric entities into the DTOs for a query's details: one cluster-wide summary
 * and a per-segment list. Read and write byte figures go through Utils.getValuePerSec with an
 * interval injected from configuration. Other values are copied across as stored. Per-segment
 * spill figures come from a separate map keyed by segment id. Whether a missing spill entry reads
 * as zero or as null depends on the spill collection mode held in application config. The sorted
 * path builds the same segment list as the unsorted one, then orders it by a spill column.
 */
package io.arenadata.adcc.ui.domains.query.transformer;

import io.arenadata.adcc.common.enums.SpillsCollectionMode;
import io.arenadata.adcc.common.enums.columns.systemmetric.SystemMetricColumn;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.appconfig.dao.AppConfigDao;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterQueryMetricEntity;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterSpillMetricEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentQueryMetricEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class QuerySystemMetricsTransformer {
    /**
     * Application config key read on each transformSegmentMetrics call; its value is compared with
     * the name of SpillsCollectionMode.CLUSTER_AND_SEGMENT.
     */
    private static final String SPILL_COLLECTION_MODE_PARAM = "SPILL_METRICS_COLLECTION_MODE";

    private final AppConfigDao appConfigDao;
    /**
     * Value of config.system-metrics.interval, passed to Utils.getValuePerSec with every read and
     * write byte figure, for both cluster averages and segment values.
     */
    private final int interval;

    public QuerySystemMetricsTransformer(AppConfigDao appConfigDao,
                                         @Value("${config.system-metrics.interval}") final int interval) {
        this.appConfigDao = appConfigDao;
        this.interval = interval;
    }

    /**
     * A null entity still yields a DTO, so the needRefresh flag still reaches the caller; all
     * metric fields are then null.
     */
    public QueryDetailsSystemMetricsUIDto transform(final ClusterQueryMetricEntity clusterMetrics, boolean needRefresh) {
        if (clusterMetrics == null) {
            return createSystemMetricsWithoutClusterMetric(needRefresh);
        }
        return createSystemMetrics(clusterMetrics, needRefresh);
    }

    public List<SegmentSystemMetricsUIDto> transformSegmentMetrics(Collection<SegmentQueryMetricEntity> segmentQueryMetrics,
                                                                   Map<Integer, QuerySegmentSpillDto> segmentSpillMetrics) {
        // Looked up once per call, not once per segment; any other value, null included, counts as
        // not CLUSTER_AND_SEGMENT.
        boolean isCollectionModeClusterAndSegment = Objects.equals(appConfigDao.getParamValue(SPILL_COLLECTION_MODE_PARAM),
                SpillsCollectionMode.CLUSTER_AND_SEGMENT.name());
        // Each segment's spill entry is found by its segment id. With no entry, spill size and
        // file count become 0 in CLUSTER_AND_SEGMENT mode and null otherwise. For example, if
        // segment 3 is absent from the map, it gets 0 and 0 when segments are collected, but null
        // and null in any other mode. Output order follows the iteration order of the input
        // collection.
        return segmentQueryMetrics.stream()
                .map(segmentQueryMetric -> new SegmentSystemMetricsUIDto(
                        segmentQueryMetric.getSegId(),
                        segmentQueryMetric.getHostname(),
                        segmentQueryMetric.getCpuUsagePercent(),
                        segmentQueryMetric.getMem(),
                        segmentQueryMetric.getVmem(),
                        Utils.getValuePerSec((double) segmentQueryMetric.getReadBytes().longValue(), interval),
                        Utils.getValuePerSec((double) segmentQueryMetric.getWriteBytes().longValue(), interval),
                        Optional.ofNullable(segmentSpillMetrics.get(segmentQueryMetric.getSegId()))
                                .map(QuerySegmentSpillDto::getSpillSize)
                                .orElse(isCollectionModeClusterAndSegment ? 0L : null),
                        Optional.ofNullable(segmentSpillMetrics.get(segmentQueryMetric.getSegId()))
                                .map(QuerySegmentSpillDto::getNumFiles)
                                .orElse(isCollectionModeClusterAndSegment ? 0 : null)
                ))
                .toList();
    }

    /**
     * Builds the same list as transformSegmentMetrics, then reorders it; an unsupported column
     * fails only after the whole transform has run.
     */
    public List<SegmentSystemMetricsUIDto> transformSegmentMetricsWithSort(Collection<SegmentQueryMetricEntity> segmentQueryMetrics,
                                                                           Map<Integer, QuerySegmentSpillDto> segmentSpillMetrics,
                                                                           SystemMetricColumn sortColumn,
                                                                           String sortDirection) {
        List<SegmentSystemMetricsUIDto> segmentMetrics = transformSegmentMetrics(segmentQueryMetrics, segmentSpillMetrics);
        return sortByColumn(segmentMetrics, sortColumn, sortDirection);
    }

    /**
     * needRefresh is the twelfth constructor argument; every other field is null.
     */
    private QueryDetailsSystemMetricsUIDto createSystemMetricsWithoutClusterMetric(boolean needRefresh) {
        return new QueryDetailsSystemMetricsUIDto(
                null, null, null, null, null, null,
                null, null, null, null, null,
                needRefresh, null, null, null,
                null, null, null, null,
                null, null);
    }

    private QueryDetailsSystemMetricsUIDto createSystemMetrics(final ClusterQueryMetricEntity clusterMetrics, boolean needRefresh) {
        // A query with no spill record gets null for all five spill fields, never zeros, unlike
        // the segment path.
        Optional<ClusterSpillMetricEntity> spillMetrics = Optional.ofNullable(clusterMetrics.getSpillMetrics());
        return new QueryDetailsSystemMetricsUIDto(
                clusterMetrics.getQueryId(),
                clusterMetrics.getCpuSkew(),
                clusterMetrics.getCpuUsagePercentAvg(),
                clusterMetrics.getMemSkew(),
                clusterMetrics.getMemAvg(),
                clusterMetrics.getVmemSkew(),
                clusterMetrics.getVmemAvg(),
                clusterMetrics.getReadSkew(),
                Utils.getValuePerSec(clusterMetrics.getReadBytesAvg(), interval),
                clusterMetrics.getWriteSkew(),
                Utils.getValuePerSec(clusterMetrics.getWriteBytesAvg(), interval),
                needRefresh,
                spillMetrics.map(ClusterSpillMetricEntity::getSpillHosts).orElse(null),
                spillMetrics.map(ClusterSpillMetricEntity::getSpillAbsSeg).orElse(null),
                spillMetrics.map(ClusterSpillMetricEntity::getSpillSkew).orElse(null),
                spillMetrics.map(ClusterSpillMetricEntity::getSpillHostsAbs).orElse(null),
                spillMetrics.map(ClusterSpillMetricEntity::getSpillSkewAbsSeg).orElse(null),
                clusterMetrics.getCpuUsageTotal(),
                clusterMetrics.getReadBytesTotal(),
                clusterMetrics.getWriteBytesTotal(),
                clusterMetrics.getCpuUsagePerProcPercent()
        );
    }

    private List<SegmentSystemMetricsUIDto> sortByColumn(List<SegmentSystemMetricsUIDto> segmentMetrics,
                                                         SystemMetricColumn sortColumn,
                                                         String sortDirection) {
        // Any column other than segment spill size or spill file count is rejected with
        // IllegalArgumentException. A segment without a spill (null) sorts as the smallest.
        Comparator<SegmentSystemMetricsUIDto> comparator = switch (sortColumn) {
            case SEGMENT_SPILL_SIZE -> Comparator.comparing(SegmentSystemMetricsUIDto::getSpillSize, Comparator.nullsFirst(Comparator.naturalOrder()));
            case SEGMENT_SPILL_FILES_NUMBER -> Comparator.comparing(SegmentSystemMetricsUIDto::getSpillFilesNumber, Comparator.nullsFirst(Comparator.naturalOrder()));
            default -> throw new IllegalArgumentException("Unsupported sort column: " + sortColumn);
        };

        // The direction match ignores case, and any value other than desc, null included, gives
        // ascending order. Reversing also flips the null rule, so with desc a segment without a
        // spill moves to the end: sizes null, 5, 2 sort as null, 2, 5 ascending and 5, 2, null
        // descending.
        if ("desc".equalsIgnoreCase(sortDirection)) {
            comparator = comparator.reversed();
        }

        // Returns a new list and leaves the input list in its order; segments with equal keys keep
        // their input order because sorting an ordered stream is stable.
        return segmentMetrics.stream()
                .sorted(comparator)
                .toList();
    }
}
