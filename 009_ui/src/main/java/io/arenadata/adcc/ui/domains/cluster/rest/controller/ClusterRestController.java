/*
 * Serves the /api/clusters endpoints: each handler maps the request body into ClusterService DTOs
 * and delegates to the service, which does all persistence and connection work. The class-level
 * @Secured requires ROLE_MANAGE_SETTINGS on every endpoint, read-only ones included. The one
 * handler with its own @Secured replaces that rule and also admits ROLE_SYSTEM_API_CLUSTERS.
 * @Validated together with @Valid and @ClusterGucValidator makes Spring reject bad input before a
 * handler body runs. Every handler takes the logged user first, even when it does not use it, so
 * the positional layout the auditing aspect reads stays the same.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterCreateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateDatabasesUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUpdateUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.FetchAndCreateClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterConnectionDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterRequestDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterUpdateConnectionDto;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterGucValidator;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Cluster management and look-ups. AuditClusterAspect audits every change here and reads the
 * arguments by position: the logged user first, then the id or name, then the payload.
 */
@Validated
@RestController
@RequestMapping(value = "/api/clusters", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "Clusters")
@Secured("ROLE_MANAGE_SETTINGS")
public class ClusterRestController {
    /**
     * The only collaborator; the controller keeps no state of its own between requests.
     */
    private final ClusterService clusterService;

    /**
     * Constructor injection: this is the only constructor, so Spring passes the ClusterService
     * bean here.
     */
    public ClusterRestController(final ClusterService clusterService) {
        this.clusterService = clusterService;
    }

    /**
     * Registers a new cluster. The name and connection go into a ClusterRequestDto, and the body's
     * database list is passed beside it rather than inside it.
     */
    @PostMapping
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Register a cluster with the given databases",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void create(@LoggedUser final UserDetails loggedUser,
                       @Valid @RequestBody final ClusterCreateUIDto dto) {
        // The flag positions match the update call: the third is archived and the fourth is
        // passwordChanged. A new cluster therefore starts active, and the password it was given
        // counts as a new one to store.
        clusterService.create(new ClusterRequestDto(dto.getName(), toConnectionDto(dto.getConnection()), false, true),
                dto.getDatabases());
    }

    /**
     * Rebuilds the whole request from the body but takes the current name from getById. That
     * lookup runs before update, so an unknown id fails there, before any change is attempted. The
     * connection's passwordChanged flag is passed on, so the service can tell a newly typed
     * password from an unchanged one.
     */
    @PutMapping("/{clusterId}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Update the connection and the archived flag of a cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void update(@LoggedUser final UserDetails loggedUser,
                       @PathVariable("clusterId") final int clusterId,
                       @Valid @RequestBody final ClusterUpdateUIDto dto) {
        // The name is kept: an update never renames a cluster.
        clusterService.update(clusterId, new ClusterRequestDto(clusterService.getById(clusterId).getName(),
                toConnectionDto(dto.getConnection()), dto.isArchived(), dto.getConnection().isPasswordChanged()));
    }

    /**
     * Sends the body's list straight to the service. The operation replaces the whole set, so a
     * client must send every database it wants kept, not only the additions.
     */
    @PutMapping("/{clusterId}/databases")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Replace the monitored databases of a cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void updateDatabases(@LoggedUser final UserDetails loggedUser,
                                @PathVariable("clusterId") final int clusterId,
                                @Valid @RequestBody final ClusterUpdateDatabasesUIDto dto) {
        clusterService.updateDatabases(clusterId, dto.getDatabases());
    }

    /**
     * Deletes a cluster only when the service agrees to remove it.
     */
    @DeleteMapping("/{clusterId}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Remove a cluster that has no queries",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "The cluster has queries",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void delete(@LoggedUser final UserDetails loggedUser,
                       @PathVariable("clusterId") final int clusterId) {
        // A false result from remove is treated as the cluster still having queries. For id 7, the
        // exception message reads "Cluster with id = 7 has queries and can't be removed". Nothing
        // is removed in that case.
        if (!clusterService.remove(clusterId)) {
            throw new IllegalStateException("Cluster with id = %d has queries and can't be removed".formatted(clusterId));
        }
    }

    /**
     * Unlike create, this handler takes no database list and does no mapping: the whole body goes
     * to fetchAndCreate, which reads every database of the server itself and updates a cluster of
     * the same name instead of adding one.
     */
    @PostMapping("/recreate")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Create a cluster with every database it has, archiving the active clusters of the same server; "
                    + "a cluster of that name is updated instead",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void recreateCluster(@LoggedUser final UserDetails loggedUser,
                                @Valid @RequestBody final FetchAndCreateClusterUIDto dto) {
        clusterService.fetchAndCreate(dto);
    }

    @PutMapping("/{clusterName}/connection")
    @ResponseStatus(HttpStatus.OK)
    @Secured({"ROLE_SYSTEM_API_CLUSTERS", "ROLE_MANAGE_SETTINGS"})
    @Operation(
            description = "Update the connection of a cluster given by name",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"SYSTEM_API_CLUSTERS\" or \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void updateJdbcUrl(@LoggedUser final UserDetails loggedUser,
                              @PathVariable("clusterName") final String clusterName,
                              @Valid @RequestBody final DatabaseConnectionUIDto dto) {
        // The UI DTO goes to the service unmapped; unlike update, no archived flag and no name are
        // rebuilt here.
        clusterService.updateConnectionByName(clusterName, dto);
    }

    /**
     * Whether the previous default loses its flag is decided by setDefault. Cluster.getDefault
     * returns every flagged row, so a single default depends on that happening.
     */
    @PutMapping("/{clusterId}/default")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Make a cluster the default one",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void setClusterDefault(@LoggedUser final UserDetails loggedUser,
                                  @PathVariable("clusterId") final int clusterId) {
        // No 404 is declared for this operation, unlike the other id-based changes.
        clusterService.setDefault(clusterId);
    }

    /**
     * Shares setArchived with archive and differs only in the flag. No 400 is declared for a
     * cluster that is already active.
     */
    @PutMapping("/{clusterId}/activate")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Activate an archived cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void activate(@LoggedUser final UserDetails loggedUser,
                         @PathVariable("clusterId") final int clusterId) {
        // false clears the archived flag.
        clusterService.setArchived(clusterId, false);
    }

    /**
     * Documents a 400 for a cluster that is already archived, so setArchived with true is expected
     * to refuse a repeated archive rather than ignore it.
     */
    @PutMapping("/{clusterId}/archive")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Archive an active cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "The cluster is already archived",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void archive(@LoggedUser final UserDetails loggedUser,
                        @PathVariable("clusterId") final int clusterId) {
        // true sets the archived flag.
        clusterService.setArchived(clusterId, true);
    }

    @PutMapping("/{clusterId}/gucs")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Set cluster GUCs; only values that differ from the cluster's are written",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void setGucs(@LoggedUser final UserDetails loggedUser,
                        @PathVariable("clusterId") final int clusterId,
                        @ClusterGucValidator @RequestBody final Map<String, String> gucs) {
        // The service compares against the cluster's current values and writes only the
        // differences, so resending an unchanged map writes nothing.
        clusterService.setClusterGucs(clusterId, gucs);
    }

    /**
     * Reads the databases of an existing cluster over the connection given in the body, which lets
     * a client check new settings before saving them. It is a POST because the connection and any
     * password travel in the body.
     */
    @PostMapping("/{clusterId}/fetch-databases")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Databases of a registered cluster read over the given connection; the stored password is used unless passwordChanged is set",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<String> fetchDatabases(@LoggedUser final UserDetails loggedUser,
                                             @PathVariable("clusterId") final int clusterId,
                                             @Valid @RequestBody final ClusterUpdateConnectionUIDto dto) {
        // All four fields are copied, passwordChanged included. When it is false, the stored
        // password is used and the password in the body is not.
        return clusterService.fetchDatabases(clusterId,
                new ClusterUpdateConnectionDto(dto.getUrl(), dto.getUsername(), dto.getPassword(), dto.isPasswordChanged()));
    }

    /**
     * Uses the cluster's stored connection, since nothing arrives in a body. Even this read needs
     * ROLE_MANAGE_SETTINGS through the class-level rule.
     */
    @GetMapping("/{clusterId}/databases")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Databases of a registered cluster, read from the cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<String> getDatabases(@LoggedUser final UserDetails loggedUser,
                                           @PathVariable("clusterId") final int clusterId) {
        // The result comes from the cluster itself, not from the saved database rows of
        // ClusterEntity.
        return clusterService.getDatabases(clusterId);
    }

    /**
     * Returns the resource group names sorted, so clients can show them as they are.
     */
    @GetMapping("/{clusterId}/resource-group-names")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Names of the resource groups of a cluster, sorted",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<String> getResourceGroups(@LoggedUser final UserDetails loggedUser,
                                                @PathVariable("clusterId") final int clusterId) {
        // Pure delegation; a missing cluster is reported as 404.
        return clusterService.getResourceGroups(clusterId);
    }

    /**
     * Host names of the cluster, behind the same MANAGE_SETTINGS rule as the other lookups.
     */
    @GetMapping("/{clusterId}/hosts")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Host names of a cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<String> getClusterHosts(@LoggedUser final UserDetails loggedUser,
                                              @PathVariable("clusterId") final int clusterId) {
        // Pure delegation to the service.
        return clusterService.getClusterHosts(clusterId);
    }

    /**
     * Copies url, username and password but not passwordChanged, which ClusterConnectionDto has no
     * field for. That is why create and update pass the flag separately in ClusterRequestDto.
     */
    private static ClusterConnectionDto toConnectionDto(final DatabaseConnectionUIDto dto) {
        return new ClusterConnectionDto(dto.getUrl(), dto.getUsername(), dto.getPassword());
    }
}
