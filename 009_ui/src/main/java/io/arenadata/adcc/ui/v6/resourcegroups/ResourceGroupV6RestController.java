/*
 * Serves the read-only ADB 6 resource-group REST API under
 * /api/clusters/{clusterId}/resource-groups. Its seven GET endpoints cover group listings, counter
 * and metric history, per-host and per-segment usage, queued commands and commands. Every handler
 * requires ROLE_MANAGE_RESOURCE_GROUPS and marks clusterId with ClusterIdValidator before calling
 * ResourceGroupService. The usage and queueing handlers receive base-typed rows from the service
 * and pass them through ResourceGroupV6Mapper, which casts them to their V6 subtypes, so the
 * service must return V6 instances for those calls. The other four handlers return the service
 * result unchanged.
 */
package io.arenadata.adcc.ui.v6.resourcegroups;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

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
import io.arenadata.adcc.ui.v6.resourcegroups.dto.HostsUsageResourceGroupV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.ResourceGroupQueueingCommandV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.SegmentsUsageResourceGroupV6Dto;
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
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/api/clusters", produces = APPLICATION_JSON_VALUE)
@Tag(name = "ResourceGroup V6")
@EndpointVersion(version = StorageVersion.ADB_6)
public class ResourceGroupV6RestController {

    /**
     * Supplies the data for all seven endpoints. It returns base-typed rows for usage and
     * queueing, and UI DTOs that go out unchanged for the rest.
     */
    private final ResourceGroupService resourceGroupService;
    /**
     * Used only by the hosts-usage, segments-usage and queueing handlers; its casts require the
     * service rows to be V6 instances.
     */
    private final ResourceGroupV6Mapper mapper;

    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/{groupId}/hosts-usage")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Get detailed information on a specific group hosts",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "Bad request"),
                    @ApiResponse(
                            responseCode = "403",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "There are not enough permissions to execute this request. You must have \"" +
                                    "MANAGE_RESOURCE_GROUPS" + "\" privilege"),
                    @ApiResponse(responseCode = "404", description = "There are no entries in the specified path")
            }
    )
    public Collection<HostsUsageResourceGroupV6Dto> getResourceGroupHostsUsage(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId
    ) {
        // groupId has no constraint annotation, so any int reaches the service. Each returned row
        // is cast to ResourceGroupPerHostEntityV6, its cpu is divided by 100, and its memory
        // figures are grouped into used/available pairs. A non-V6 row would throw
        // ClassCastException, and an empty result becomes an empty JSON array.
        return mapper.toHostsUsageResourceGroupDtos(resourceGroupService.getHostsUsage(clusterId, groupId));
    }

    /**
     * Same role, validation and documented responses as the hosts-usage endpoint; only the service
     * call and the row type differ.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/{groupId}/segments-usage")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Get detailed information on a specific group segments",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "Bad request"),
                    @ApiResponse(
                            responseCode = "403",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "There are not enough permissions to execute this request. You must have \"" +
                                    "MANAGE_RESOURCE_GROUPS" + "\" privilege"),
                    @ApiResponse(responseCode = "404", description = "There are no entries in the specified path")
            }
    )
    public Collection<SegmentsUsageResourceGroupV6Dto> getResourceGroupSegmentsUsage(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId
    ) {
        // Same flow as hosts usage but per segment, so each element also carries its segmentId
        // next to the host name.
        return mapper.toSegmentsUsageResourceGroupDtos(resourceGroupService.getSegmentsUsage(clusterId, groupId));
    }

    /**
     * The path has no leading slash; Spring joins it to the class-level /api/clusters with a
     * separator, so it resolves like the sibling paths.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("{clusterId}/resource-groups/{groupId}/queueing")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Get a list of queueing commands for a specific resource group",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "Bad request"),
                    @ApiResponse(
                            responseCode = "403",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "There are not enough permissions to execute this request. You must have \"" +
                                    "MANAGE_RESOURCE_GROUPS" + "\" privilege"),
                    @ApiResponse(responseCode = "404", description = "There are no entries in the specified path")
            })
    public Collection<ResourceGroupQueueingCommandV6Dto> getResourceGroupQueueingCommands(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId,
            @Valid @ParameterObject final ResourceGroupQueueingCommandsCriteriaDto criteriaDto
    ) {
        // The sort column is checked for StorageVersion.ADB_6 before the service is called, so the
        // query runs only after this check returns.
        ResourceGroupQueueingSortColumnName.validateSortColumn(criteriaDto.getSortColumn(), StorageVersion.ADB_6);
        // Each queued command is cast to its V6 form and copied field by field, including a fresh
        // copy of its tags map.
        return mapper.toResourceGroupQueueingCommandDtos(
                resourceGroupService.getQueueingCommands(clusterId, groupId, criteriaDto)
        );
    }

    /**
     * Unlike the group-scoped endpoints, this one and the counter and metric endpoints document no
     * 404 response.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Get the resource groups of the cluster with their latest counters",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "Bad request"),
                    @ApiResponse(
                            responseCode = "403",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "There are not enough permissions to execute this request. You must have \"" +
                                    "MANAGE_RESOURCE_GROUPS" + "\" privilege")
            }
    )
    public ClusterResourceGroupsUiDto getResourceGroups(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @Valid @ParameterObject final ResourceGroupCriteriaDto criteriaDto
    ) {
        // Returns the service DTO as is; the mapper is not involved, so no V6 casts happen on this
        // path.
        return resourceGroupService.getResourceGroups(clusterId, criteriaDto);
    }

    /**
     * The literal counters segment sits at the same depth as {groupId} in the group paths; those
     * paths have one more segment, so the patterns do not overlap.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/counters")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Get the history of the query counters of the given resource groups",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "Bad request"),
                    @ApiResponse(
                            responseCode = "403",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "There are not enough permissions to execute this request. You must have \"" +
                                    "MANAGE_RESOURCE_GROUPS" + "\" privilege")
            }
    )
    public ResourceGroupCountersDto getResourceGroupCounters(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @Valid @ParameterObject final ResourceGroupMetricsCriteriaDto criteriaDto
    ) {
        // criteriaDto, bound from query parameters and checked by @Valid, is passed unchanged, and
        // the service DTO is returned as is.
        return resourceGroupService.getCounters(clusterId, criteriaDto);
    }

    /**
     * Spring converts the metricType path text to the ResourceGroupMetricType enum before this
     * method runs, so a value matching no constant fails conversion and the handler body only sees
     * known metric types.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/metrics/{metricType}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Get the history of a metric of the given resource groups",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "Bad request"),
                    @ApiResponse(
                            responseCode = "403",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "There are not enough permissions to execute this request. You must have \"" +
                                    "MANAGE_RESOURCE_GROUPS" + "\" privilege")
            }
    )
    public Collection<ResourceGroupMetrics> getResourceGroupMetrics(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("metricType") ResourceGroupMetricType metricType,
            @Valid @ParameterObject final ResourceGroupMetricsCriteriaDto criteriaDto
    ) {
        // Shares ResourceGroupMetricsCriteriaDto with the counters endpoint; the metric type
        // selects which history the service returns.
        return resourceGroupService.getMetrics(clusterId, metricType, criteriaDto);
    }

    /**
     * Unlike the queueing endpoint, this handler runs no sort-column check and does not use the
     * mapper.
     */
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @GetMapping("/{clusterId}/resource-groups/{groupId}/commands")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Get a list of commands of a specific resource group",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "Bad request"),
                    @ApiResponse(
                            responseCode = "403",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                            description = "There are not enough permissions to execute this request. You must have \"" +
                                    "MANAGE_RESOURCE_GROUPS" + "\" privilege"),
                    @ApiResponse(responseCode = "404", description = "There are no entries in the specified path")
            }
    )
    public Collection<ResourceGroupCommandUIDto> getResourceGroupCommands(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId,
            @Valid @ParameterObject final ResourceGroupCommandsCriteriaDto criteriaDto
    ) {
        // Command rows come back from the service already as ResourceGroupCommandUIDto and are
        // returned unchanged.
        return resourceGroupService.getCommands(clusterId, groupId, criteriaDto);
    }

    /**
     * Sole constructor, so Spring uses it for injection; the mapper argument is filled by a
     * ResourceGroupV6Mapper bean such as ResourceGroupV6MapperImpl.
     */
    public ResourceGroupV6RestController(
            final ResourceGroupService resourceGroupService,
            final ResourceGroupV6Mapper mapper
    ) {
        this.resourceGroupService = resourceGroupService;
        this.mapper = mapper;
    }
}
