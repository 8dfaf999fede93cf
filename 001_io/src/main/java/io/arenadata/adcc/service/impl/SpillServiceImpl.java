/*
 * Processes a spill snapshot by first padding it with zero-size spills, so that every query has an
 * entry for every segment in the cluster topology. The padded snapshot then feeds per-segment
 * records, which are written only in CLUSTER_AND_SEGMENT mode, and per-query cluster aggregates,
 * which are always written. Padding before aggregation means segments that reported nothing count
 * as zero in the average and skew.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.SpillSnapshot.Spill;

import io.arenadata.adcc.common.enums.SpillsCollectionMode;
import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.dao.ClusterDao;
import io.arenadata.adcc.dto.cluster.SegmentDto;
import io.arenadata.adcc.dto.record.system.QueryClusterSpillBatchRecord;
import io.arenadata.adcc.dto.record.system.QuerySegmentSpillBatchRecord;
import io.arenadata.adcc.provider.SpillPropertiesProvider;
import io.arenadata.adcc.service.SpillService;
import io.arenadata.adcc.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SpillServiceImpl implements SpillService {
    /**
     * Spills from segment id -1 are left out of the size, maximum and average, but are counted in
     * the hosts total.
     */
    private static final int MASTER_SEGMENT_ID = -1;

    private final SpillPropertiesProvider spillPropertiesProvider;
    private final MetricQueue metricQueue;
    private final ClusterDao clusterDao;

    @Override
    public void process(SpillSnapshot request) {
        // Padding runs before both outputs, so the per-segment records also include the zero rows.
        final var extendedSpillSnapshot = extendSnapshotWithZeroStatisticsSpills(request);
        if (spillPropertiesProvider.getSpillProperties().getCollectionMode().equals(SpillsCollectionMode.CLUSTER_AND_SEGMENT)) {
            addQuerySegmentSpills(extendedSpillSnapshot);
        }

        addQueryClusterSpills(extendedSpillSnapshot);
    }

    /**
     * Builds a new snapshot with the original spills plus the padding and the same stamp and
     * cluster; the request itself is not modified.
     */
    private SpillSnapshot extendSnapshotWithZeroStatisticsSpills(SpillSnapshot request) {
        final Set<Spill> zeroStatisticsSpills = createZeroStatisticsSpills(request);
        List<Spill> extendedSpillsList = new ArrayList<>(request.getSpillsList());
        extendedSpillsList.addAll(zeroStatisticsSpills);

        return SpillSnapshot.newBuilder()
                .addAllSpills(extendedSpillsList)
                .setStamp(request.getStamp())
                .setCluster(request.getCluster())
                .build();
    }

    // Adds an empty spill for every topology segment that reported nothing for a query
    private Set<Spill> createZeroStatisticsSpills(SpillSnapshot snapshot) {
        // The topology is read from ClusterDao on each snapshot, so padding follows the topology
        // as stored at that moment.
        final Collection<SegmentDto> topology = clusterDao.getClusterTopology(snapshot.getCluster());
        final Map<QueryId, Set<Integer>> mapQueryIdToSegIds = collectQueryIdToSegmentIds(snapshot);


        // For topology segments {0,1,2} and a query that reported only segments 0 and 2, one zero
        // spill is made for segment 1; queries absent from the snapshot get no padding.
        return mapQueryIdToSegIds.entrySet().stream()
                .flatMap(queryIdToSegIds -> topology.stream()
                        .map(SegmentDto::getSegmentId)
                        .filter(segId -> !queryIdToSegIds.getValue().contains(segId))
                        .map(segId -> createZeroStatisticsSpill(queryIdToSegIds.getKey(), segId)))
                .collect(Collectors.toSet());
    }

    private Map<QueryId, Set<Integer>> collectQueryIdToSegmentIds(SpillSnapshot snapshot) {
        // Groups segment ids by query id, and the set drops repeated segment ids of a query.
        return snapshot.getSpillsList().stream()
                .collect(Collectors.groupingBy(Spill::getQueryId,
                        Collectors.mapping(Spill::getSegId, Collectors.toSet())));
    }

    private Spill createZeroStatisticsSpill(QueryId queryId, int segId) {
        return Spill.newBuilder()
                .setQueryId(queryId)
                .setSegId(segId)
                .setSpillSize(0)
                .setNumFiles(0)
                .build();
    }

    @SuppressWarnings("DuplicatedCode")
    private void addQuerySegmentSpills(SpillSnapshot request) {
        request.getSpillsList().forEach(spill -> {
            metricQueue.addQuerySegmentSpills(
                    new QuerySegmentSpillBatchRecord(
                            Utils.getLabel(spill.getQueryId(), request.getCluster()),
                            request.getStamp().getSec(),
                            spill.getSegId(),
                            spill.getSpillSize(),
                            spill.getNumFiles()
                    )
            );
        });
    }

    private void addQueryClusterSpills(SpillSnapshot request) {
        aggregateSpills(request).forEach(metricQueue::addQueryClusterSpills);
    }

    private List<QueryClusterSpillBatchRecord> aggregateSpills(SpillSnapshot request) {
        // Groups the spills by label, so queries that map to one label for the cluster are
        // aggregated together.
        Map<String, List<Spill>> spillsByQueryLabel = request.getSpillsList().stream()
                .collect(Collectors.groupingBy(
                        spill -> Utils.getLabel(spill.getQueryId(), request.getCluster())
                ));

        long stamp = request.getStamp().getSec();
        List<QueryClusterSpillBatchRecord> batchRecords = new ArrayList<>();

        for (Map.Entry<String, List<Spill>> entry : spillsByQueryLabel.entrySet()) {
            String queryLabel = entry.getKey();
            List<Spill> spills = entry.getValue();
            // For spills -1:10, 0:100, 1:300 and 2:0 the size is 400, the maximum 300, the average
            // 133.33, and the hosts total 410.
            long spillSize = spills.stream()
                    .filter(spill -> spill.getSegId() != MASTER_SEGMENT_ID)
                    .mapToLong(Spill::getSpillSize)
                    .sum();
            long spillAbsSeg = spills.stream()
                    .filter(spill -> spill.getSegId() != MASTER_SEGMENT_ID)
                    .mapToLong(Spill::getSpillSize)
                    .max()
                    .orElse(0);
            double avgSpill = spills.stream()
                    .filter(spill -> spill.getSegId() != MASTER_SEGMENT_ID)
                    .mapToLong(Spill::getSpillSize)
                    .average()
                    .orElse(0);
            double spillSkew = MetricUtil.calcSkew(avgSpill, spillAbsSeg);
            long spillHosts = spills.stream()
                    .mapToLong(Spill::getSpillSize)
                    .sum();

            batchRecords.add(new QueryClusterSpillBatchRecord(
                    queryLabel, stamp, spillSize, spillAbsSeg, spillSkew, spillHosts
            ));
        }

        return batchRecords;
    }
}
