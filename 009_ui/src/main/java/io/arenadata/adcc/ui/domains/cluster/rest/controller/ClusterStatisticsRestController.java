/*
 * Serves read-only chart data for one cluster, and for a single host of it, by passing each
 * request straight to StatisticsService. Every request follows the same steps. Spring binds
 * clusterId from the path, the criteria object from the query string and, on host routes, the
 * hostname. It then checks the constraints on these before the method body runs, and the matching
 * service method builds the DTO that is returned as JSON. The controller keeps no state beyond the
 * injected service, so routes can be called in any order and at the same time.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.controller;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterCpuStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterQueriesStatusesStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterReadStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterTransactionStatusesStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterVmemStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterWriteStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostCpuStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostReadStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostVmemStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostWriteStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.NodeTypeStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.StatisticCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.service.StatisticsService;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterIdValidator;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Set;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Chart series of a cluster and of one of its hosts over timeRange.from..timeRange.to (epoch
 * seconds).
 */
@Validated
@RestController
@RequestMapping(value = "/api/clusters", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "ClusterStatistics")
public class ClusterStatisticsRestController {
    /**
     * The only collaborator: every handler forwards its arguments to it unchanged, so what each
     * response contains is decided by the service and this class adds no logic of its own.
     */
    private final StatisticsService statisticsService;

    /**
     * Constructor injection: Spring supplies the StatisticsService bean, and the final field is
     * set only here.
     */
    public ClusterStatisticsRestController(final StatisticsService statisticsService) {
        this.statisticsService = statisticsService;
    }

    @GetMapping("/{clusterId}/statistics/queries")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Numbers of running, queued and blocked commands of the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ClusterQueriesStatusesStatisticDto getQueryStatusStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        // Delegates directly; the same cluster id and criteria reference are handed over without
        // adjustment.
        return statisticsService.getQueryStatusStatistic(clusterId, criteria);
    }

    /**
     * Same binding and validation as the queries route; only the service method and result type
     * differ. A change to how criteria are checked therefore belongs in StatisticCriteriaDto,
     * where it reaches every route at once.
     */
    @GetMapping("/{clusterId}/statistics/transactions")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Numbers of active and blocked transactions of the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ClusterTransactionStatusesStatisticDto getTransactionStatusStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getTransactionStatusStatistic(clusterId, criteria);
    }

    /**
     * The path segment after statistics selects which service method is called, and each segment
     * maps to exactly one handler in this class.
     */
    @GetMapping("/{clusterId}/statistics/cpu")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "CPU usage of the cluster, percent",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ClusterCpuStatisticDto getCpuStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getCpuStatistic(clusterId, criteria);
    }

    /**
     * Cluster-level counterpart of the host vmem route below; both take the same criteria, and the
     * host variant adds the hostname.
     */
    @GetMapping("/{clusterId}/statistics/vmem")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Virtual memory of the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ClusterVmemStatisticDto getVmemStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getVmemStatistic(clusterId, criteria);
    }

    /**
     * The read and write routes mirror each other: identical parameters, separate service calls
     * and result types. A new field in the criteria therefore applies to both without any change
     * here.
     */
    @GetMapping("/{clusterId}/statistics/read")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Bytes read by the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ClusterReadStatisticDto getReadStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getReadStatistic(clusterId, criteria);
    }

    @GetMapping("/{clusterId}/statistics/write")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Bytes written by the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ClusterWriteStatisticDto getWriteStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getWriteStatistic(clusterId, criteria);
    }

    @GetMapping("/{clusterId}/hosts/{hostname}/statistics/cpu")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "CPU usage of a host of the cluster, percent",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request or unknown host",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public HostCpuStatisticDto getHostCpuStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @PathVariable("hostname") final String hostname,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        // Forwards cluster id, hostname and criteria in that order; the hostname is passed exactly
        // as decoded from the path.
        return statisticsService.getHostCpuStatistic(clusterId, hostname, criteria);
    }

    /**
     * Same parameters and checks as the host CPU route; only the service call and result type
     * change.
     */
    @GetMapping("/{clusterId}/hosts/{hostname}/statistics/vmem")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Virtual memory of a host of the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request or unknown host",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public HostVmemStatisticDto getHostVmemStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @PathVariable("hostname") final String hostname,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getHostVmemStatistic(clusterId, hostname, criteria);
    }

    /**
     * Host read route; mirrors the host write route below in parameters and validation.
     */
    @GetMapping("/{clusterId}/hosts/{hostname}/statistics/read")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Bytes read by a host of the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request or unknown host",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public HostReadStatisticDto getHostReadStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @PathVariable("hostname") final String hostname,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getHostReadStatistic(clusterId, hostname, criteria);
    }

    /**
     * Last of the host routes; like the others it relies on the service for anything about the
     * hostname.
     */
    @GetMapping("/{clusterId}/hosts/{hostname}/statistics/write")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Bytes written by a host of the cluster",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request or unknown host",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public HostWriteStatisticDto getHostWriteStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @PathVariable("hostname") final String hostname,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        return statisticsService.getHostWriteStatistic(clusterId, hostname, criteria);
    }

    @GetMapping("/{clusterId}/statistics/nodes")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Numbers of executing plan nodes of the given types in the cluster, one point a minute",
            responses = {@ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public NodeTypeStatisticDto getNodeStatistic(
            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
            @RequestParam("nodeStatisticTypes") final Set<NodeStatisticType> nodeStatisticTypes,
            @Valid @ParameterObject final StatisticCriteriaDto criteria) {
        // Passes the de-duplicated set as bound; its iteration order is whatever the bound Set
        // gives, not the order of the query string.
        return statisticsService.getNodeStatistic(clusterId, nodeStatisticTypes, criteria);
    }
}
