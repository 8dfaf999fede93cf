/*
 * Gives MapStruct mappings helper conversions, each tagged with its own qualifier annotation so a
 * mapping can select it. It maps a cluster id to its name through ClusterService, a value to a
 * per-second rate using the configured metrics interval, and an entity to its status string. It
 * also counts running queries and computes a query's overall progress as a cost-weighted fraction.
 */
package io.arenadata.adcc.ui.common.mapper;

import io.arenadata.adcc.common.enums.dao.NodeState;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.query.dao.dto.QueryCounterDaoDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.AbstractNodeEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.AbstractQueryEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryDetailsEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryCountersUIDto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mapstruct.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MapperHelper {

    protected final ClusterService clusterService;
    /**
     * Interval in seconds from config.system-metrics.interval, passed unchanged to
     * Utils.getValuePerSec.
     */
    private final int secondInterval;

    public MapperHelper(ClusterService clusterService,
                        @Value("${config.system-metrics.interval}") int secondInterval) {
        this.clusterService = clusterService;
        this.secondInterval = secondInterval;
    }

    /**
     * CLASS retention is enough because MapStruct reads qualifiers when it generates mapper code,
     * not at runtime.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    @Qualifier
    public @interface ClusterName {
    }

    @ClusterName
    public io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName mapClusterName(Integer clusterId) {
        return clusterService.getClusterNameById(clusterId);
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    @Qualifier
    public @interface ValuePerSec {
    }

    @ValuePerSec
    public Double mapValuePerSec(Double value) {
        return Utils.getValuePerSec(value, secondInterval);
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    @Qualifier
    public @interface QueryStatus {
    }


    @QueryStatus
    public String mapQueryStatus(AbstractQueryEntity entity) {
        return entity.getStatus();
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    @Qualifier
    public @interface QueryCounters {
    }

    @QueryCounters
    public QueryCountersUIDto mapQueryCounters(Collection<QueryCounterDaoDto> input) {
        // Counters are grouped by status; a counter with a null status makes groupingBy throw.
        Map<io.arenadata.adcc.common.enums.dao.QueryStatus, Long> groupCounters = input.stream()
                .collect(Collectors.groupingBy(QueryCounterDaoDto::getStatus, Collectors.counting())
                );

        // Only RUNNING is reported: two RUNNING counters and one with another status give 2, and
        // no RUNNING counter gives 0.
        return new QueryCountersUIDto(
                Optional.ofNullable(groupCounters.get(io.arenadata.adcc.common.enums.dao.QueryStatus.RUNNING)).orElse(0L));
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.CLASS)
    @Qualifier
    public @interface OverallProgress {
    }

    @OverallProgress
    public Double mapOverallProgress(final QueryDetailsEntity input) {
        // A set finish time gives 1.0. Otherwise the result is the cost of FINISHED nodes (matched
        // ignoring case) over total node cost. For example, finished nodes costing 30 out of 100
        // give 0.3. An empty node list gives null, and total cost zero gives NaN.
        return Optional
                .ofNullable(input.getFinishAt())
                .map(val -> 1D)
                .orElseGet(() -> Optional.of(input.getNodes())
                        .filter(list -> !list.isEmpty())
                        .map(list -> {
                            final double doneNodeSumCost = list.stream()
                                    .filter(dto -> NodeState.FINISHED.name().equalsIgnoreCase(dto.getState()))
                                    .mapToDouble(AbstractNodeEntity::getCost).sum();
                            return doneNodeSumCost / list.stream().mapToDouble(AbstractNodeEntity::getCost).sum();
                        })
                        .orElse(null));
    }
}
