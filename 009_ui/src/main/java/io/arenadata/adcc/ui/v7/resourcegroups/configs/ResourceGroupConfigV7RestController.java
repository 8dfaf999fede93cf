/*
 * Serves reading and changing ADB 7 resource group configurations under /api/clusters/v7. The two
 * GET endpoints fetch one or all configs from ResourceGroupConfigService and convert them with
 * ResourceGroupV7Mapper. The PUT endpoint checks the caller's role in code, passes the user name
 * and the validated body to the service's update, and maps the returned config back. The PUT
 * method is also the pointcut target of AuditResourceGroupAspectV7, so when auditing is on, each
 * update call runs inside that advice.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.configs;

import io.arenadata.adcc.ui.common.annotation.EndpointVersion;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.utils.ControllerValidationUtils;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterIdValidator;
import io.arenadata.adcc.ui.resourcegroups.ResourceGroupConfigService;
import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupConfigCriteriaDto;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.arenadata.adcc.ui.v7.resourcegroups.ResourceGroupV7Mapper;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.ResourceGroupConfigV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.UpdateRequestResourceGroupV7Dto;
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
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST-controller of resource groups configs
 */
@Validated
@RestController
@RequestMapping(value = "/api/clusters/v7", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "ResourceGroupConfig v7")
@EndpointVersion(version = StorageVersion.ADB_7)
public class ResourceGroupConfigV7RestController {
    /**
     * Supplies config reads and performs updates. Apart from the mapper, the controller keeps no
     * other state.
     */
    private final ResourceGroupConfigService resourceGroupConfigService;
    /**
     * The same mapper type is used by ResourceGroupV7RestController. Here it converts service
     * results into ResourceGroupConfigV7Dto for all three endpoints.
     */
    private final ResourceGroupV7Mapper mapper;

    /**
     * Lists the configs of all resource groups in the cluster, narrowed by the bound criteria. The
     * only 404 documented is for a missing cluster.
     */
    @GetMapping("/{clusterId}/resource-groups-configs")
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get resource groups configuration information",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have "
                                    + "\"MANAGE_RESOURCE_GROUPS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found")
            }
    )
    public Collection<ResourceGroupConfigV7Dto> getAllResourceGroupsConfig(
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @Valid @ParameterObject ResourceGroupConfigCriteriaDto criteriaDto) {
        return mapper.toResourceGroupConfigDtos(resourceGroupConfigService.getAll(clusterId, criteriaDto));
    }

    /**
     * Returns the config of a single group, identified by cluster id and group id.
     */
    @GetMapping("/{clusterId}/resource-groups-configs/{groupId}")
    @Secured("ROLE_MANAGE_RESOURCE_GROUPS")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get resource group configuration information",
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
    public ResourceGroupConfigV7Dto getResourceGroupConfig(@PathVariable("clusterId") @ClusterIdValidator int clusterId,
                                                           @PathVariable("groupId") int groupId) {
        return mapper.toResourceGroupConfigDto(resourceGroupConfigService.get(clusterId, groupId));
    }

    @PutMapping("/{clusterId}/resource-groups-configs/{groupId}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Change resource group configuration information",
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
    public ResourceGroupConfigV7Dto updateResourceGroupConfig(
            @LoggedUser UserDetails loggedUser,
            @PathVariable("clusterId") @ClusterIdValidator int clusterId,
            @PathVariable("groupId") int groupId,
            @Validated @RequestBody UpdateRequestResourceGroupV7Dto updateRequestResourceGroupDto) {
        // Runs before the service call, so a caller without ROLE_MANAGE_RESOURCE_GROUPS never
        // reaches the update.
        ControllerValidationUtils.checkRights(loggedUser, "ROLE_MANAGE_RESOURCE_GROUPS");
        // The logged-in user's name goes to the service along with the request. The config the
        // service returns is mapped into the response DTO.
        return mapper.toResourceGroupConfigDto(
                resourceGroupConfigService.update(clusterId, groupId, loggedUser.getUsername(),
                        updateRequestResourceGroupDto));
    }

    /**
     * Constructor injection of the two collaborators; nothing else is set up.
     */
    public ResourceGroupConfigV7RestController(final ResourceGroupConfigService resourceGroupConfigService,
                                               final ResourceGroupV7Mapper mapper) {
        this.resourceGroupConfigService = resourceGroupConfigService;
        this.mapper = mapper;
    }
}
