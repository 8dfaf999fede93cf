/*
 * Groups segment system metric records into clusters, then sessions, then buckets ordered by
 * bucket id, so callers can fetch a cluster, then a session, then the metrics in a bucket range.
 * The constructor builds the whole tree at once, and each level is keyed by the id taken from the
 * records. The overall first and last bucket ids are computed from every session on first request
 * and then cached. Range queries treat the lower bound as exclusive and the upper bound as
 * inclusive, and they can return either every record per segment or only the one from the latest
 * bucket.
 */
package io.arenadata.adcc.scheduler.metrics;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.arenadata.adcc.scheduler.dao.entity.metric.SegmentSystemMetricEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Segment system metrics grouped by cluster, session and bucket.
 */
public class SystemMetrics {
    /**
     * Memoized so the scan over all sessions runs at most once; the lambda is only invoked on the
     * first get, after the constructor has filled clusters.
     */
    private final Supplier<Long> firstBucketId = Suppliers.memoize(this::createFirstBucketId);
    private final Supplier<Long> lastBucketId = Suppliers.memoize(this::createLastBucketId);

    @Getter
    private final Map<Integer, Cluster> clusters;

    public SystemMetrics(Collection<SegmentSystemMetricEntity> metrics) {
        // Records are first grouped by cluster id, then each group becomes a Cluster; the toMap
        // keys cannot collide because they come from the grouping map's keys.
        clusters = metrics.stream()
            .collect(Collectors.groupingBy(SegmentSystemMetricEntity::getCluster))
            .entrySet()
            .stream()
            .collect(Collectors.toMap(Map.Entry::getKey, entry -> new Cluster(entry.getKey(), entry.getValue())));
    }

    public Optional<Cluster> getCluster(int cluster) {
        return Optional.ofNullable(clusters.get(cluster));
    }

    public boolean isEmpty() {
        return clusters.isEmpty();
    }

    public Long getFirstBucketId() {
        return firstBucketId.get();
    }

    public Long getLastBucketId() {
        return lastBucketId.get();
    }

    /**
     * Recomputes the value on each direct call; getFirstBucketId goes through the cached supplier
     * instead. With no clusters the stream is empty and the result is 0.
     */
    public Long createFirstBucketId() {
        return findBucketId(Cluster.Session::getFirstBucketId)
            .min()
            .orElse(0L);
    }

    /**
     * Returns the highest last-bucket id over all sessions, or 0 when there are no sessions at
     * all.
     */
    private Long createLastBucketId() {
        return findBucketId(Cluster.Session::getLastBucketId)
            .max()
            .orElse(0L);
    }

    /**
     * Flattens every session of every cluster into one stream of bucket ids, using the given
     * getter to pick the first or last key of each session.
     */
    private LongStream findBucketId(ToLongFunction<Cluster.Session> bucketFunction) {
        return clusters.values().stream()
            .flatMap(cluster -> cluster.sessions.values().stream())
            .mapToLong(bucketFunction);
    }

    public static class Cluster {
        @Getter
        private final int clusterId;

        @Getter
        private final Map<Integer, Session> sessions;

        public Cluster(int clusterId, Collection<SegmentSystemMetricEntity> metrics) {
            this.clusterId = clusterId;
            // Only session ids that occur in the records get an entry, so every Session is built
            // from a non-empty list.
            sessions = metrics.stream()
                .collect(Collectors.groupingBy(
                    SegmentSystemMetricEntity::getSessionId,
                    Collectors.collectingAndThen(Collectors.toList(), Session::new)
                ));
        }

        public Optional<Session> getSession(int sessionId) {
            return Optional.ofNullable(sessions.get(sessionId));
        }

        public static class Session {

            /**
             * A TreeMap keyed by bucket id, so range views and first/last lookups follow bucket
             * order.
             */
            private final TreeMap<Long, Bucket> bucketMetrics;

            public Session(List<SegmentSystemMetricEntity> metrics) {
                // Because grouping only makes keys for ids that occur, the map is never empty
                // here, so firstKey and lastKey below do not throw.
                bucketMetrics = metrics.stream()
                    .collect(Collectors.groupingBy(
                        SegmentSystemMetricEntity::getBucketId,
                        TreeMap::new,
                        Collectors.collectingAndThen(Collectors.toList(), Bucket::new)
                    ));
            }

            public Long getLastBucketId() {
                return bucketMetrics.lastKey();
            }

            public Long getFirstBucketId() {
                return bucketMetrics.firstKey();
            }

            /**
             * A null bound means unbounded on that side. The result is a live view of the
             * session's map, not a copy. For example, with buckets 10, 20 and 30, the call (10,
             * false, 30, true) returns 20 and 30.
             */
            public Map<Long, Bucket> getBuckets(
                Long fromBucketId,
                boolean inclusiveFrom,
                Long toBucketId,
                boolean inclusiveTo
            ) {
                if (fromBucketId == null && toBucketId == null) {
                    return bucketMetrics;
                }
                if (fromBucketId == null) {
                    return bucketMetrics.headMap(toBucketId, inclusiveTo);
                }
                if (toBucketId == null) {
                    return bucketMetrics.tailMap(fromBucketId, inclusiveFrom);
                }
                return bucketMetrics.subMap(fromBucketId, inclusiveFrom, toBucketId, inclusiveTo);
            }

            /**
             * Collects every record in (from, to] per segment id; each list follows ascending
             * bucket order because the buckets are streamed in key order.
             */
            public Map<Integer, List<SegmentSystemMetricEntity>> getAllSegmentMetrics(
                Long fromBucketId,
                Long toBucketId
            ) {
                return getSegmentMetrics(fromBucketId, toBucketId)
                    .collect(Collectors.groupingBy(SegmentSystemMetricEntity::getSegId));
            }

            /**
             * Keeps one record per segment, the one with the larger bucket id. For example,
             * segment 1 in buckets 20 and 30 yields the bucket 30 record. On equal bucket ids the
             * merge keeps the later record.
             */
            public Map<Integer, SegmentSystemMetricEntity> getLastSegmentMetrics(Long fromBucketId, Long toBucketId) {
                return getSegmentMetrics(fromBucketId, toBucketId)
                    .collect(Collectors.toMap(
                        SegmentSystemMetricEntity::getSegId,
                        Function.identity(),
                        (first, second) -> first.getBucketId() > second.getBucketId() ? first : second
                    ));
            }

            private Stream<SegmentSystemMetricEntity> getSegmentMetrics(Long fromBucketId, Long toBucketId) {
                // Fixes the range as exclusive of fromBucketId and inclusive of toBucketId for
                // both public segment queries.
                return getBuckets(fromBucketId, false, toBucketId, true)
                    .values()
                    .stream()
                    .map(Bucket::getSegmentMetrics)
                    .flatMap(Collection::stream);
            }

            @AllArgsConstructor
            public static class Bucket {

                @Getter
                private final List<SegmentSystemMetricEntity> segmentMetrics;
            }
        }
    }
}
