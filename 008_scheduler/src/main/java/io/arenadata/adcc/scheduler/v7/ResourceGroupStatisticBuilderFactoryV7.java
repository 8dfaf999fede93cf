/*
 * For ADB 7, turns the segment, host and IO statistics of one resource group at one timestamp into
 * ResourceGroupStatisticEntity rows. A caller gets a builder from create for a cluster, group and
 * timestamp, feeds it through the add methods and setGroupStatus, then calls build. Each hostname
 * seen in any input gives one row per segment, or a single unknown-segment row, plus one row per
 * tablespace with IO stats. Without a group status, build returns an empty list.
 */
package io.arenadata.adcc.scheduler.v7;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupIOStatsEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusHostEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;
import io.arenadata.adcc.adb.v7.ResourceGroupStatusSegmentV7Entity;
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
import java.util.stream.Stream;

import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.stereotype.Component;

@Component
@NoArgsConstructor
public class ResourceGroupStatisticBuilderFactoryV7 implements ResourceGroupStatisticBuilderFactory {
    /**
     * Sentinel segment id for rows that belong to no real segment: hosts without segment data and
     * all IO rows.
     */
    public static final int UNKNOWN_SEGMENT_ID = -100;
    /**
     * Tablespace value written on segment rows, which carry no IO data.
     */
    public static final String UNKNOWN_TABLESPACE = "";

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_7);
    }

    @Override
    public ResourceGroupStatisticBuilder create(int clusterId, int groupId, LocalDateTime timestamp) {
        return new ResourceGroupStatisticBuilderV7(clusterId, groupId, timestamp);
    }

    @RequiredArgsConstructor
    private static class ResourceGroupStatisticBuilderV7 implements ResourceGroupStatisticBuilder {
        private final int clusterId;
        private final int groupId;
        private final LocalDateTime timestamp;

        /**
         * Maps hostname to segment id to every status added for that segment. Duplicates are kept,
         * and their vmem usage is summed in createEntity.
         */
        private final Map<String, Map<Integer, List<ResourceGroupStatusSegmentV7Entity>>> segmentData = new HashMap<>();
        private final Map<String, List<ResourceGroupStatusHostEntity>> hostData = new HashMap<>();
        /**
         * Maps hostname to tablespace to IO stats. A later entry for the same host and tablespace
         * replaces the earlier one.
         */
        private final Map<String, Map<String, ResourceGroupIOStatsEntity>> ioStatsData = new HashMap<>();
        /**
         * The setter is generated by Lombok. It must be called before build, because build returns
         * nothing while this field is null.
         */
        @Setter
        private ResourceGroupStatusEntity groupStatus;

        @Override
        public void addSegmentStatus(ResourceGroupStatusSegmentEntity statusSegment) {
            // The cast means a segment status of any other subtype throws ClassCastException here.
            segmentData.computeIfAbsent(statusSegment.getHostname(), hostName -> new HashMap<>())
                    .computeIfAbsent(statusSegment.getSegmentId(), segmentId -> new ArrayList<>())
                    .add((ResourceGroupStatusSegmentV7Entity) statusSegment);
        }

        @Override
        public void addIOStats(ResourceGroupIOStatsEntity ioStats) {
            ioStatsData.computeIfAbsent(ioStats.getHostname(), key -> new HashMap<>())
                    .put(ioStats.getTablespace(), ioStats);
        }

        @Override
        public void addHostStatus(ResourceGroupStatusHostEntity hostSegment) {
            hostData.computeIfAbsent(hostSegment.getHostname(), hostName -> new ArrayList<>()).add(hostSegment);
        }

        @Override
        public Collection<ResourceGroupStatisticEntity> build() {
            // This guard also keeps createEntity from dereferencing a null groupStatus.
            if (groupStatus == null) {
                return List.of();
            }
            // Takes the union of hostnames from all three maps, so a host present in any one of
            // them yields rows. Row order follows HashMap key order.
            return Stream.of(hostData.keySet(), segmentData.keySet(), ioStatsData.keySet())
                    .flatMap(Collection::stream)
                    .distinct()
                    .flatMap(this::buildStatistics)
                    .toList();
        }

        private Stream<ResourceGroupStatisticEntity> buildStatistics(String hostname) {
            // The empty defaults let a host missing from some maps still produce rows, with zero
            // CPU, memory or vmem where data is absent.
            List<ResourceGroupStatusHostEntity> hostEntities = hostData.getOrDefault(hostname, List.of());
            Map<Integer, List<ResourceGroupStatusSegmentV7Entity>> segments = segmentData.getOrDefault(hostname, Map.of());
            Map<String, ResourceGroupIOStatsEntity> ioStatsByTablespace = ioStatsData.getOrDefault(hostname, Map.of());

            return Stream.concat(
                    getSegmentStatistics(hostname, segments, hostEntities),
                    getIOStatistics(hostname, ioStatsByTablespace, hostEntities)
            );
        }

        private Stream<ResourceGroupStatisticEntity> getSegmentStatistics(String hostname,
                                                                          Map<Integer, List<ResourceGroupStatusSegmentV7Entity>> segments,
                                                                          List<ResourceGroupStatusHostEntity> hostEntities) {
            // With no segment data, one row with UNKNOWN_SEGMENT_ID and an empty segment list is
            // emitted, so its vmem sum is 0. For example, a host with only IO stats for two
            // tablespaces yields 1 + 2 = 3 rows.
            if (segments.isEmpty()) {
                return Stream.of(createEntity(hostname, hostEntities, UNKNOWN_SEGMENT_ID, List.of(), UNKNOWN_TABLESPACE, null));
            }
            return segments.entrySet().stream().map(segmentEntry -> createEntity(hostname, hostEntities, segmentEntry.getKey(), segmentEntry.getValue(), UNKNOWN_TABLESPACE, null));
        }

        private Stream<ResourceGroupStatisticEntity> getIOStatistics(String hostname,
                                                                     Map<String, ResourceGroupIOStatsEntity> ioStatsByTablespace,
                                                                     List<ResourceGroupStatusHostEntity> hostEntities) {
            // Each IO row uses the sentinel segment id and no segments, so its vmem is 0 and it
            // carries that tablespace's rates.
            return ioStatsByTablespace.entrySet().stream().map(ioStats ->
                    createEntity(hostname, hostEntities, UNKNOWN_SEGMENT_ID, List.of(), ioStats.getKey(), ioStats.getValue()));
        }

        private ResourceGroupStatisticEntity createEntity(String hostname,
                                                          List<ResourceGroupStatusHostEntity> hostEntities,
                                                          int segmentId,
                                                          List<ResourceGroupStatusSegmentV7Entity> segments,
                                                          String tablespace,
                                                          ResourceGroupIOStatsEntity ioStats) {
            // CPU is the mean of the host entries' CPU usage, or 0 if there are none, and memory
            // is their sum. For example, entries with CPU 10 and 30 and memory 100 and 200 give
            // 20.0 and 300. The group counters repeat on every row, the literal zeros fill fields
            // this builder leaves unset, and the IO fields are 0 when ioStats is null.
            return new ResourceGroupStatisticEntity(
                    clusterId,
                    groupId,
                    segmentId,
                    DateTimeUtils.toTimestamp(timestamp),
                    hostname,
                    groupStatus.getGroupName(),
                    (float) hostEntities.stream()
                            .mapToDouble(ResourceGroupStatusHostEntity::getCpuUsage)
                            .average()
                            .orElse(0.0d),
                    hostEntities.stream()
                            .mapToLong(ResourceGroupStatusHostEntity::getMemoryUsage)
                            .sum(),
                    groupStatus.getNumRunning(),
                    groupStatus.getNumQueueing(),
                    groupStatus.getNumQueued(),
                    groupStatus.getNumExecuted(),
                    groupStatus.getTotalQueueDuration(),
                    0.0f,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    segments.stream()
                            .mapToLong(ResourceGroupStatusSegmentV7Entity::getVmemUsage)
                            .sum(),
                    tablespace,
                    ioStats == null ? 0 : ioStats.getWbps(),
                    ioStats == null ? 0 : ioStats.getRbps(),
                    ioStats == null ? 0 : ioStats.getWiops(),
                    ioStats == null ? 0 : ioStats.getRiops()
            );
        }
    }
}
