/*
 * Declares the conversions from stored query entities and collector spill updates to the DTOs that
 * the query REST layer and the details cache return. Spring provides it as a bean. An overview row
 * always pairs a query part with a metrics part. The monitor list wraps such rows together with
 * the running-query counters. The details object adds plan, plan text, error and progress to the
 * same query part. Any field that needs more than a copy is routed through a qualifier or name.
 * That qualifier or name selects a MapperHelper method or a static Utils method, so the
 * derivations live in those two classes.
 */
package io.arenadata.adcc.ui.domains.query.mapper;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.ui.common.mapper.MapperHelper;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterQueryMetricEntity;
import io.arenadata.adcc.ui.domains.query.dao.dto.QueryCounterDaoDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryDetailsEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryHistoryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentSpillMetricEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryMonitorUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryOverviewUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.HistorySystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.MonitorSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.service.dto.QueryDetailsDto;
import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;

import java.util.Collection;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

/**
 * MapperHelper and Utils are the classes whose methods the qualifiers below select. Constructor
 * injection makes MapperHelper a final dependency of the implementing class.
 */
@Mapper(
        componentModel = "spring",
        uses = {MapperHelper.class, Utils.class},
        injectionStrategy = InjectionStrategy.CONSTRUCTOR
)
public interface QueryMapper {
    /**
     * One segment's spill of a query, as the collector sends it, keyed by the query label.
     */
    @Mapping(source = "label", target = "queryLabel")
    QuerySegmentSpillDto toQuerySegmentSpillDTO(String label, UIModel.QuerySpillUpdates.QuerySpillUpdate.Spill spill);

    /**
     * One segment's spill of a query, as the collector stored it.
     */
    @Mapping(source = "label", target = "queryLabel")
    QuerySegmentSpillDto toQuerySegmentSpillDTO(String label, SegmentSpillMetricEntity spill);

    /**
     * A row of the query monitor. The query fields are taken as in every query row: the text
     * decompressed, the cluster id named, the run time worked out when none is stored.
     */
    @Mapping(source = "entity", target = "dto")
    QueryOverviewUIDto<MonitorSystemMetricsUIDto> toQueryMonitorOverviewUIDto(QueryEntityWithMetrics entity);

    // A row for finished queries: the same query part as the monitor row, paired with history
    // metrics. A null entity yields null.
    @Mapping(source = "entity", target = "dto")
    QueryOverviewUIDto<HistorySystemMetricsUIDto> toQueryHistoryOverviewUIDto(QueryHistoryEntityWithMetrics entity);

    /**
     * Read and write averages become rates per second; a query without a spill row keeps its
     * spill fields null.
     */
    @Mapping(source = "readBytesAvg", target = "readBytesAvg", qualifiedBy = MapperHelper.ValuePerSec.class)
    @Mapping(source = "writeBytesAvg", target = "writeBytesAvg", qualifiedBy = MapperHelper.ValuePerSec.class)
    MonitorSystemMetricsUIDto toMonitorSystemMetricsUIDto(ClusterQueryMetricEntity metrics);

    // History counterpart of the monitor metrics. Read and write averages get the same per-second
    // conversion, and spill fields stay null when there is no spill row; only the target DTO
    // differs.
    @Mapping(source = "readBytesAvg", target = "readBytesAvg", qualifiedBy = MapperHelper.ValuePerSec.class)
    @Mapping(source = "writeBytesAvg", target = "writeBytesAvg", qualifiedBy = MapperHelper.ValuePerSec.class)
    HistorySystemMetricsUIDto toHistorySystemMetricsUIDto(ClusterQueryMetricEntity metrics);

    /**
     * The monitor list with the counters of running queries.
     */
    @Mapping(source = "counters", target = "counters", qualifiedBy = MapperHelper.QueryCounters.class)
    QueryMonitorUIDto toQueryMonitorUIDto(Collection<QueryEntityWithMetrics> queries, Collection<QueryCounterDaoDto> counters);

    /**
     * The stored query as the details cache keeps it: plan with its derived node values, plan
     * text, first error and overall progress.
     */
    @Mapping(source = "entity", target = "overallProgress", qualifiedBy = MapperHelper.OverallProgress.class)
    @Mapping(source = "entity", target = "plan", qualifiedByName = "queryNodes")
    @Mapping(source = "entity", target = "planText", qualifiedByName = "planText")
    @Mapping(source = "entity", target = "error", qualifiedByName = "queryError")
    QueryDetailsDto toQueryDetailsDto(QueryDetailsEntity entity);
}
