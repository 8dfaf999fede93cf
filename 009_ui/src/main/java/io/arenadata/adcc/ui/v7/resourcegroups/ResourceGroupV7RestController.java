/*
 * Exposes read-only HTTP endpoints for ADB 7 resource groups of a cluster: the group list with
 * latest counters, counter and metric histories, per-group host and segment usage, queueing
 * commands and commands. Each handler passes the path values and the bound query criteria to
 * ResourceGroupService. Host usage, segment usage and queueing results then go through
 * ResourceGroupV7Mapper into V7 DTOs, while the other results are returned as the service builds
 * them. Every endpoint requires ROLE_MANAGE_RESOURCE_GROUPS. The class-level @Validated makes
 * Spring run parameter constraints such as @ClusterIdValidator before a method body runs.
 */
package io.arenadata.adcc.ui.v7.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingSortColumnName;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupCriteriaDto;
import io.arenadata.adcc.ui.common.annotation.EndpointVersion;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterIdValidator;
import io.arenadata.adcc.ui.resourcegroups.ClusterResourceGroupsUiDto;
import io.arenadata.adcc.ui.resourcegroups.ResourceGroupService;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandUIDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupQueueingCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupCountersDto;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetrics;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricsCriteriaDto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.HostsUsageResourceGroupV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.ResourceGroupQueueingCommandV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.SegmentsUsageResourceGroupV7Dto;
import io.arenadata.common.StorageVersion;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST-controller of resource groups
 */
@Validated
@RestController
@RequestMapping(value = "/api/clusters/v7", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "ResourceGroup V7")
@EndpointVersion(version = StorageVersion.ADB_7)
public class ResourceGroupV7RestController {
    /**
     * Source of all resource group data. Every endpoint delegates its lookup here, passing the
     * cluster id and, where present, the group id and criteria.
     */
    private final ResourceGroupService resourceGroupService;
    /**
     * Converts the service results of the hosts-usage, segments-usage and queueing endpoints into
     * their V7 response DTOs. The other endpoints in this class do not use it.
     */
    private final ResourceGroupV7Mapper mapper;

    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/{groupId}/hosts-usage")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get detailed information on a specific group hosts",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "There are no entries in the specified path")
            }
    )
    public Collection<HostsUsageResourceGroupV7Dto> getResourceGroupHostsUsage(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId) {
        // The whole service result is converted in a single mapper call, so the response holds
        // whatever collection the mapper builds from it.
        return mapper.toHostsUsageResourceGroupDtos(
                resourceGroupService.getHostsUsage(clusterId, groupId));
    }

    /**
     * Same contract as the hosts-usage endpoint, at segment granularity: the same role and the
     * same path validation, but a different service call and mapper method.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/{groupId}/segments-usage")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get detailed information on a specific group segments",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "There are no entries in the specified path")
            }
    )
    public Collection<SegmentsUsageResourceGroupV7Dto> getResourceGroupSegmentsUsage(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId) {
        return mapper.toSegmentsUsageResourceGroupDtos(
                resourceGroupService.getSegmentsUsage(clusterId, groupId));
    }

    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("{clusterId}/resource-groups/{groupId}/queueing")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get a list of queueing commands for a specific resource group",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "There are no entries in the specified path")
            }
    )
    public Collection<ResourceGroupQueueingCommandV7Dto> getResourceGroupQueueingCommands(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId,
            @Valid @ParameterObject ResourceGroupQueueingCommandsCriteriaDto criteriaDto) {
        // The sort column is checked against the columns allowed for ADB 7 before the service is
        // reached, so an unsupported column is rejected without running the query. The version
        // argument ties the allowed set to ADB 7.
        ResourceGroupQueueingSortColumnName.validateSortColumn(criteriaDto.getSortColumn(), StorageVersion.ADB_7);
        return mapper.toResourceGroupQueueingCommandDtos(
                resourceGroupService.getQueueingCommands(clusterId, groupId, criteriaDto));
    }

    /**
     * Returns all resource groups of the cluster with their latest counters, filtered by the bound
     * criteria. Unlike the per-group endpoints, it takes no group id and documents no 404.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get the resource groups of the cluster with their latest counters",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))
            }
    )
    public ClusterResourceGroupsUiDto getResourceGroups(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @Valid @ParameterObject ResourceGroupCriteriaDto criteriaDto) {
        // Returned as the service builds it, with no V7 mapping step.
        return resourceGroupService.getResourceGroups(clusterId, criteriaDto);
    }

    /**
     * Returns the counter history for the groups selected by the criteria. The criteria type is
     * shared with the metrics endpoint, so a change to its fields or constraints affects both
     * endpoints.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/counters")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get the history of the query counters of the given resource groups",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))
            }
    )
    public ResourceGroupCountersDto getResourceGroupCounters(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @Valid @ParameterObject ResourceGroupMetricsCriteriaDto criteriaDto) {
        return resourceGroupService.getCounters(clusterId, criteriaDto);
    }

    /**
     * Returns the history of one metric for the selected groups. Spring converts the metricType
     * path segment to the ResourceGroupMetricType enum by constant name, so a segment that names
     * no constant fails conversion before the method runs.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/metrics/{metricType}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get the history of a metric of the given resource groups",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))
            }
    )
    public Collection<ResourceGroupMetrics> getResourceGroupMetrics(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("metricType") ResourceGroupMetricType metricType,
            @Valid @ParameterObject ResourceGroupMetricsCriteriaDto criteriaDto) {
        return resourceGroupService.getMetrics(clusterId, metricType, criteriaDto);
    }

    /**
     * Lists the commands of one group, filtered by the bound criteria. Unlike the queueing
     * endpoint, no sort-column check is done here, and the service result is returned without
     * mapping.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/{groupId}/commands")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get a list of commands of a specific resource group",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "There are no entries in the specified path")
            }
    )
    public Collection<ResourceGroupCommandUIDto> getResourceGroupCommands(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId,
            @Valid @ParameterObject ResourceGroupCommandsCriteriaDto criteriaDto) {
        return resourceGroupService.getCommands(clusterId, groupId, criteriaDto);
    }

    /**
     * Spring injects both collaborators through this single constructor. It only assigns them, so
     * the controller needs no further setup.
     */
    public ResourceGroupV7RestController(final ResourceGroupService resourceGroupService,
                                         final ResourceGroupV7Mapper mapper) {
        this.resourceGroupService = resourceGroupService;
        this.mapper = mapper;
    }
}
