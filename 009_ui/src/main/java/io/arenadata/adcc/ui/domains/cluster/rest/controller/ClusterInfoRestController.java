/*
 * Exposes REST endpoints under /api/cluster-info for a caller holding the MANAGE_SETTINGS role.
 * Two of them use credentials sent in the request body to list a cluster's databases or to check
 * that it can be reached, and the third lists the clusters already stored. The two POST endpoints
 * copy url, username and password from the request DTO into a ClusterConnectionDto and delegate to
 * ClusterInfoService. The GET endpoint reads from ClusterService and reshapes each cluster into a
 * ClusterUIDto. The controller keeps no state of its own beyond the two injected services.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterInfoService;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterConnectionDto;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/api/cluster-info", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "ClusterInfo")
@Secured("ROLE_MANAGE_SETTINGS")
public class ClusterInfoRestController {
    /**
     * Handles the calls that connect with credentials supplied in each request.
     */
    private final ClusterInfoService clusterInfoService;
    /**
     * Source of the stored clusters listed by getClustersInfo.
     */
    private final ClusterService clusterService;

    /**
     * Sole constructor, so Spring injects both services through it without an explicit autowiring
     * annotation.
     */
    public ClusterInfoRestController(final ClusterInfoService clusterInfoService,
                                     final ClusterService clusterService) {
        this.clusterInfoService = clusterInfoService;
        this.clusterService = clusterService;
    }

    @PostMapping("/fetch-databases")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Getting a list of available databases",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(
                            responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<String> fetchDatabases(@Valid @RequestBody final DatabaseConnectionUIDto dto) {
        // The password is forwarded exactly as received. toUnmodifiableList copies the service
        // result into a list that callers cannot alter, and it throws NullPointerException if any
        // database name is null.
        return clusterInfoService.fetchDatabases(new ClusterConnectionDto(dto.getUrl(), dto.getUsername(), dto.getPassword()))
                .stream()
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Same body shape and validation as fetchDatabases; success is signalled by the service
     * returning a version string at all.
     */
    @PostMapping("/check-connection")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Checking the connectivity in the ADB cluster",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(
                            responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public String checkConnection(@Valid @RequestBody final DatabaseConnectionUIDto dto) {
        // The version string returned by the service becomes the response body and is the only
        // evidence of a successful connection this endpoint gives.
        return clusterInfoService.getVersion(new ClusterConnectionDto(dto.getUrl(), dto.getUsername(), dto.getPassword()));
    }

    /**
     * Takes no input, so its documented responses omit 400.
     */
    @GetMapping("/clusters")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns information about the clusters in use",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"),
                    @ApiResponse(
                            responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<ClusterUIDto> getClustersInfo() {
        // Each stored cluster is reduced to id, name and databases for the UI; an empty service
        // result yields an empty array.
        return clusterService.get()
                .stream()
                .map(cluster -> new ClusterUIDto(cluster.getId(), cluster.getName(), cluster.getDatabases()))
                .collect(Collectors.toUnmodifiableList());
    }
}
