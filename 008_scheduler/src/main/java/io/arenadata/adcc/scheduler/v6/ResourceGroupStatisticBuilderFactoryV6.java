/*
 * Supplies builders, for ADB 6 clusters only, that turn one resource group's status and its
 * per-segment samples into metric rows. A builder is created per cluster, group and timestamp.
 * Callers feed it segment samples through addSegmentStatus, set the group status with the
 * generated setter, then call build. Samples are grouped by host and segment id, and build emits
 * one row per host/segment pair. Each row combines the group-wide counters with averaged CPU and
 * summed memory figures. Host status and IO stats are accepted but discarded for this version.
 */
package io.arenadata.adcc.scheduler.v6;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupIOStatsEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusHostEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;
import io.arenadata.adcc.adb.v6.ResourceGroupStatusSegmentV6Entity;
import io.arenadata.adcc.common.util.DateTimeUtils;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatisticEntity;
import io.arenadata.adcc.scheduler.resourcegroups.statistics.ResourceGroupStatisticBuilder;
import io.arenadata.adcc.scheduler.resourcegroups.statistics.ResourceGroupStatisticBuilderFactory;
import io.arenadata.common.StorageVersion;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.stereotype.Component;

@Component
@NoArgsConstructor
public class ResourceGroupStatisticBuilderFactoryV6 implements ResourceGroupStatisticBuilderFactory {
    @Override
    public Set<StorageVersion> getSupportedVersions() {
        // Restricts this factory to ADB_6 storage.
        return Set.of(StorageVersion.ADB_6);
    }

    @Override
    public ResourceGroupStatisticBuilder create(int clusterId, int groupId, LocalDateTime timestamp) {
        // Each call returns a fresh builder with empty state, so no data is shared between groups
        // or timestamps.
        return new ResourceGroupStatisticBuilderV6(clusterId, groupId, timestamp);
    }

    @RequiredArgsConstructor
    private static class ResourceGroupStatisticBuilderV6 implements ResourceGroupStatisticBuilder {
        private final int clusterId;
        private final int groupId;
        private final LocalDateTime timestamp;
        /**
         * Maps host name to segment id to every sample seen for that segment. HashMap ordering
         * means build returns rows in no fixed order. A repeated sample for the same segment is
         * kept as another list element and affects the average and sums.
         */
        private final Map<String, Map<Integer, List<ResourceGroupStatusSegmentV6Entity>>> hostSegmentData = new HashMap<>();
        @Setter
        private ResourceGroupStatusEntity groupStatus;

        @Override
        public void addHostStatus(ResourceGroupStatusHostEntity hostSegment) {
            // not required for ADB6
        }

        @Override
        public void addSegmentStatus(ResourceGroupStatusSegmentEntity statusSegment) {
            // Each sample must be a ResourceGroupStatusSegmentV6Entity, because the cast throws
            // ClassCastException for any other subtype. Missing host and segment buckets are
            // created on first use, so no list is ever empty.
            hostSegmentData
                    .computeIfAbsent(statusSegment.getHostname(), hostName -> new HashMap<>())
                    .computeIfAbsent(statusSegment.getSegmentId(), segmentId -> new ArrayList<>())
                    .add((ResourceGroupStatusSegmentV6Entity) statusSegment);
        }

        @Override
        public void addIOStats(ResourceGroupIOStatsEntity ioStatsEntity) {
            // not required for ADB6
        }

        /**
         * Suppose two samples for segment 0 on host h1 have CPU 10 and 30 and memory used 100 and
         * 200. They produce one row with CPU 20.0 and memory used 300. The CPU average could only
         * fall back to 0 for an empty list, which the map never holds.
         */
        @Override
        public Collection<ResourceGroupStatisticEntity> build() {
            // Without a group status, the collected segment data is dropped and an empty immutable
            // list is returned.
            if (groupStatus == null) return List.of();
            // Flattens the two-level map so that each segment of each host yields exactly one
            // entity, keyed by segment id, timestamp and host name.
            return hostSegmentData.entrySet().stream()
                    .flatMap(hostEntry -> hostEntry.getValue().entrySet()
                            .stream()
                            .map(segmentEntry -> new ResourceGroupStatisticEntity(
                                    clusterId,
                                    groupId,
                                    segmentEntry.getKey(),
                                    DateTimeUtils.toTimestamp(timestamp),
                                    hostEntry.getKey(),
                                    groupStatus.getGroupName(),
                                    // Not available in ADB 6
                                    0F,
                                    0L,
                                    groupStatus.getNumRunning(),
                                    groupStatus.getNumQueueing(),
                                    groupStatus.getNumQueued(),
                                    groupStatus.getNumExecuted(),
                                    groupStatus.getTotalQueueDuration(),
                                    (float) segmentEntry.getValue()
                                            .stream()
                                            .mapToDouble(ResourceGroupStatusSegmentV6Entity::getCpu)
                                            .average()
                                            .orElse(0D),
                                    segmentEntry.getValue()
                                            .stream()
                                            .mapToLong(ResourceGroupStatusSegmentV6Entity::getMemoryUsed)
                                            .sum(),
                                    segmentEntry.getValue()
                                            .stream()
                                            .mapToLong(ResourceGroupStatusSegmentV6Entity::getMemoryAvailable)
                                            .sum(),
                                    segmentEntry.getValue()
                                            .stream()
                                            .mapToLong(ResourceGroupStatusSegmentV6Entity::getMemoryQuotaUsed)
                                            .sum(),
                                    segmentEntry.getValue()
                                            .stream()
                                            .mapToLong(ResourceGroupStatusSegmentV6Entity::getMemoryQuotaAvailable)
                                            .sum(),
                                    segmentEntry.getValue()
                                            .stream()
                                            .mapToLong(ResourceGroupStatusSegmentV6Entity::getMemorySharedUsed)
                                            .sum(),
                                    segmentEntry.getValue()
                                            .stream()
                                            .mapToLong(ResourceGroupStatusSegmentV6Entity::getMemorySharedAvailable)
                                            .sum(),
                                    // Disk Free stats not available in ADB6
                                    0L,
                                    // Default value connected to disk stats is unavailable
                                    "",
                                    // Distribution Bytes (Send / Receive) column stats, not filled for ADB6
                                    0L,
                                    0L,
                                    0L,
                                    0L
                            )))
                    .toList();
        }
    }
}
