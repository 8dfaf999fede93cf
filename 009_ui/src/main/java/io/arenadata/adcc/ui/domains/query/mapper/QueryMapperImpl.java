/*
 * Implements each QueryMapper conversion with explicit constructor calls. A null input returns
 * null, and boxed entity values that may be absent fall back to fixed defaults. Computed values
 * are handed to MapperHelper (per-second rates, cluster name, status, counters, progress) or to
 * static Utils methods (query text, run time, plan nodes, plan text, error). Two protected helpers
 * build the shared parts: toQueryUIDto gives the query fields of every overview and details
 * object, and toSystemMetricsUIDto gives the skews of both metrics DTOs.
 */
package io.arenadata.adcc.ui.domains.query.mapper;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.ui.common.mapper.MapperHelper;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterQueryMetricEntity;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterSpillMetricEntity;
import io.arenadata.adcc.ui.domains.query.dao.dto.QueryCounterDaoDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.AbstractQueryEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryDetailsEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryHistoryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentSpillMetricEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryMonitorUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryOverviewUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.HistorySystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.MonitorSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.service.dto.QueryDetailsDto;
import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;

import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class QueryMapperImpl implements QueryMapper {

    /**
     * The only injected collaborator; Utils is reached through static calls.
     */
    private final MapperHelper mapperHelper;

    public QueryMapperImpl(final MapperHelper mapperHelper) {
        this.mapperHelper = mapperHelper;
    }

    /**
     * Returns null only when both arguments are null. A label with no spill gives segment 0, size
     * 0 and 0 files, and a spill with no label keeps a null label.
     */
    @Override
    public QuerySegmentSpillDto toQuerySegmentSpillDTO(String label, UIModel.QuerySpillUpdates.QuerySpillUpdate.Spill spill) {
        if ( label == null && spill == null ) {
            return null;
        }

        int segId = 0;
        long spillSize = 0L;
        int numFiles = 0;
        // These getters are assigned straight into primitives, so they are read without null
        // checks, unlike in the entity overload below.
        if ( spill != null ) {
            segId = spill.getSegId();
            spillSize = spill.getSpillSize();
            numFiles = spill.getNumFiles();
        }

        return new QuerySegmentSpillDto( label, segId, spillSize, numFiles );
    }

    @Override
    public QuerySegmentSpillDto toQuerySegmentSpillDTO(String label, SegmentSpillMetricEntity spill) {
        if ( label == null && spill == null ) {
            return null;
        }

        int segId = 0;
        long spillSize = 0L;
        int numFiles = 0;
        if ( spill != null ) {
            // Entity fields are boxed and can be null, and each missing one keeps its zero default
            // instead of failing on unboxing. Example: segId 3, spillSize null and numFiles 2 give
            // (label, 3, 0, 2).
            if ( spill.getSegId() != null ) {
                segId = spill.getSegId();
            }
            if ( spill.getSpillSize() != null ) {
                spillSize = spill.getSpillSize();
            }
            if ( spill.getNumFiles() != null ) {
                numFiles = spill.getNumFiles();
            }
        }

        return new QuerySegmentSpillDto( label, segId, spillSize, numFiles );
    }

    @Override
    public QueryOverviewUIDto<MonitorSystemMetricsUIDto> toQueryMonitorOverviewUIDto(QueryEntityWithMetrics entity) {
        if ( entity == null ) {
            return null;
        }

        // The comment is read from the entity itself. A null system metrics value makes the
        // metrics part null but still returns the row.
        return new QueryOverviewUIDto<>( toQueryUIDto( entity, entity.getComment() ),
                toMonitorSystemMetricsUIDto( entity.getSystemMetrics() ) );
    }

    @Override
    public QueryOverviewUIDto<HistorySystemMetricsUIDto> toQueryHistoryOverviewUIDto(QueryHistoryEntityWithMetrics entity) {
        if ( entity == null ) {
            return null;
        }

        return new QueryOverviewUIDto<>( toQueryUIDto( entity, entity.getComment() ),
                toHistorySystemMetricsUIDto( entity.getSystemMetrics() ) );
    }

    @Override
    public MonitorSystemMetricsUIDto toMonitorSystemMetricsUIDto(ClusterQueryMetricEntity metrics) {
        if ( metrics == null ) {
            return null;
        }

        // Wrapping the spill metrics in Optional makes every spill field null when there is no
        // spill row, while the other metrics are still copied.
        Optional<ClusterSpillMetricEntity> spill = Optional.ofNullable( metrics.getSpillMetrics() );
        // Arguments are positional and must follow the MonitorSystemMetricsUIDto constructor.
        // Several share a type, so a swap compiles and silently mixes values.
        return new MonitorSystemMetricsUIDto( toSystemMetricsUIDto( metrics ),
                spill.map( ClusterSpillMetricEntity::getSpillHosts ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillAbsSeg ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillSkew ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillHostsAbs ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillSkewAbsSeg ).orElse( null ),
                metrics.getMemAvg(),
                metrics.getMemSkew(),
                metrics.getVmemAvg(),
                metrics.getVmemSkew(),
                mapperHelper.mapValuePerSec( metrics.getReadBytesAvg() ),
                mapperHelper.mapValuePerSec( metrics.getWriteBytesAvg() ),
                metrics.getCpuUsagePercentAvg(),
                metrics.getCpuUsageTotal(),
                metrics.getReadBytesTotal(),
                metrics.getWriteBytesTotal(),
                metrics.getCpuUsagePerProcPercent() );
    }

    @Override
    public HistorySystemMetricsUIDto toHistorySystemMetricsUIDto(ClusterQueryMetricEntity metrics) {
        if ( metrics == null ) {
            return null;
        }

        Optional<ClusterSpillMetricEntity> spill = Optional.ofNullable( metrics.getSpillMetrics() );
        // The values match the monitor metrics, but this constructor's order differs:
        // cpuUsageTotal follows vmemAvg, and each byte total follows its per-second average.
        return new HistorySystemMetricsUIDto( toSystemMetricsUIDto( metrics ),
                spill.map( ClusterSpillMetricEntity::getSpillHosts ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillAbsSeg ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillSkew ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillHostsAbs ).orElse( null ),
                spill.map( ClusterSpillMetricEntity::getSpillSkewAbsSeg ).orElse( null ),
                metrics.getMemAvg(),
                metrics.getMemSkew(),
                metrics.getVmemAvg(),
                metrics.getCpuUsageTotal(),
                metrics.getVmemSkew(),
                mapperHelper.mapValuePerSec( metrics.getReadBytesAvg() ),
                metrics.getReadBytesTotal(),
                mapperHelper.mapValuePerSec( metrics.getWriteBytesAvg() ),
                metrics.getWriteBytesTotal(),
                metrics.getCpuUsagePercentAvg(),
                metrics.getCpuUsagePerProcPercent() );
    }

    @Override
    public QueryMonitorUIDto toQueryMonitorUIDto(Collection<QueryEntityWithMetrics> queries, Collection<QueryCounterDaoDto> counters) {
        // Returns null only when both inputs are null; either one alone gives a null list or null
        // counters while the other is still mapped.
        if ( queries == null && counters == null ) {
            return null;
        }

        // Each row goes through toQueryMonitorOverviewUIDto. toList returns an unmodifiable list
        // in the input's order.
        return new QueryMonitorUIDto(
                queries == null ? null : queries.stream().map( this::toQueryMonitorOverviewUIDto ).toList(),
                counters == null ? null : mapperHelper.mapQueryCounters( counters ) );
    }

    @Override
    public QueryDetailsDto toQueryDetailsDto(QueryDetailsEntity entity) {
        if ( entity == null ) {
            return null;
        }

        // Absent values get defaults: analyzed null reads as false, and a null backendId, lxid,
        // tmId or ccnt reads as 0. Example: analyzed null and lxid 17 give false and 17.
        return new QueryDetailsDto( toQueryUIDto( entity, entity.getComment() ),
                mapperHelper.mapOverallProgress( entity ),
                Utils.getQueryNodes( entity ),
                Utils.getPlanText( entity ),
                Utils.getError( entity ),
                entity.getAnalyzed() != null && entity.getAnalyzed(),
                entity.getBackendId() != null ? entity.getBackendId() : 0,
                entity.getLxid() != null ? entity.getLxid() : 0,
                entity.getTmId() != null ? entity.getTmId() : 0,
                entity.getCcnt() != null ? entity.getCcnt() : 0 );
    }

    /**
     * The query fields every query row shares; the comment is read by each entity from its own
     * join.
     */
    protected QueryUIDto toQueryUIDto(AbstractQueryEntity entity, String comment) {
        // Planner becomes its value and sqlId a string, each only when present, otherwise null.
        // Example: sqlId 42 becomes "42". Status is derived from the whole entity, and the cluster
        // name from its cluster field.
        return new QueryUIDto(
                entity.getQueryId(),
                entity.getLabel(),
                Utils.getQueryText( entity ),
                entity.getUsername(),
                mapperHelper.mapClusterName( entity.getCluster() ),
                entity.getSessionId(),
                entity.getDatabase(),
                entity.getSubmitted(),
                entity.getPid(),
                mapperHelper.mapQueryStatus( entity ),
                entity.getPlanner() != null ? entity.getPlanner().getValue() : null,
                entity.getResourceGroup(),
                entity.getRunAt(),
                entity.getFinishAt(),
                Utils.getRunTime( entity ),
                entity.getSqlId() != null ? String.valueOf( entity.getSqlId() ) : null,
                entity.getTags(),
                comment );
    }

    /**
     * Has no null check because both callers test metrics first.
     */
    protected SystemMetricsUIDto toSystemMetricsUIDto(ClusterQueryMetricEntity metrics) {
        return new SystemMetricsUIDto( metrics.getCpuSkew(), metrics.getReadSkew(), metrics.getWriteSkew() );
    }
}
