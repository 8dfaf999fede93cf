/*
 * Lets a holder of the MANAGE_SETTINGS role inspect and change how cluster metrics are exported.
 * Cluster reads go to ClusterExportMetricsService. The job's policy, disabling it, rerunning the
 * target migration and the per-cluster database selection go to ExportService. The three
 * job-changing calls run through handOn, which decides which failures keep their own type and
 * which turn into IllegalArgumentException. setExportDatabases calls the service directly, so its
 * failures propagate unchanged. Nothing is stored here besides the two injected services.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.controller;

import io.arenadata.adcc.common.exception.MigrationException;
import io.arenadata.adcc.ui.common.exception.ServiceUnavailableException;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterExportMetricsService;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportPolicyUIDto;
import io.arenadata.adcc.ui.domains.job.service.ExportService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The export job: its policy, the migration of its target and which databases of a cluster it
 * exports. AuditClusterAspect audits setExportDatabases; AuditJobAspect audits setPolicy and
 * disable and reads argument 0 as the logged user and argument 1 as the new policy.
 */
@Validated
@RestController
@RequestMapping(value = "/api/export-metrics", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "ExportMetrics")
@Secured("ROLE_MANAGE_SETTINGS")
public class ExportMetricsRestController {
    /**
     * Owns the export job itself: policy, disabling, migration and the set of exported databases.
     */
    private final ExportService exportService;
    /**
     * Used only by the two read routes that list clusters with their export flags.
     */
    private final ClusterExportMetricsService clusterExportMetricsService;

    public ExportMetricsRestController(final ExportService exportService,
                                       final ClusterExportMetricsService clusterExportMetricsService) {
        this.exportService = exportService;
        this.clusterExportMetricsService = clusterExportMetricsService;
    }

    @GetMapping("/clusters")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Clusters with their connection and the export flag of each database",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<ClusterConnectionExtendedUIDto> getClusters(@Valid @ParameterObject final ClusterConnectionExtendedCriteriaDto criteria) {
        // The criteria are bound from query parameters and checked through @Valid before the
        // service is called.
        return clusterExportMetricsService.getClusters(criteria);
    }

    @GetMapping("/clusters/{clusterId}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "A cluster with its connection and the export flag of each database",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "404", description = "Cluster not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ClusterConnectionExtendedUIDto getCluster(@PathVariable("clusterId") final int clusterId) {
        return clusterExportMetricsService.getCluster(clusterId);
    }

    @GetMapping("/policy")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the status and the settings of the export job",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public ExportJobInfoUIDto getPolicy() {
        return exportService.getPolicy();
    }

    /**
     * loggedUser is not used in the body. It must stay first, with policy second, because
     * AuditJobAspect reads the arguments by position; reordering them or inserting a parameter
     * before them would change what the aspect records.
     */
    @PutMapping("/policy")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
            description = "Prepares the export target through the migration service and enables the export job with these settings",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "409", description = "The migration service failed",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void setPolicy(@LoggedUser final UserDetails loggedUser,
                          @Valid @RequestBody final ExportPolicyUIDto policy) {
        // A lambda is needed because this call takes the policy, while handOn accepts only a
        // no-argument Runnable. A body that cannot be read as ExportPolicyUIDto, or that breaks
        // its constraints, is rejected before this line.
        handOn(() -> exportService.setPolicy(policy));
    }

    /**
     * Keeps loggedUser as argument 0 for the positional reading by AuditJobAspect, even though the
     * body ignores it.
     */
    @PutMapping("/policy/disable")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
            description = "Disable the export job",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void disable(@LoggedUser final UserDetails loggedUser) {
        // A method reference works here because disable takes no arguments. Any failure other than
        // the three types handOn passes through reaches the client as an IllegalArgumentException.
        handOn(exportService::disable);
    }

    @PostMapping("/migration")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
            description = "Runs the migration of the enabled export job's target again",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "The export job is not enabled",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "409", description = "The migration service failed",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void migration(@LoggedUser final UserDetails loggedUser) {
        // Uses the same exception mapping as setPolicy, so a MigrationException from the service
        // keeps its type instead of becoming a plain bad request.
        handOn(exportService::migration);
    }

    @PutMapping("/clusters/{clusterId}/databases")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Set the databases of a cluster whose metrics are exported; every other database of the cluster is not exported",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void setExportDatabases(@LoggedUser final UserDetails loggedUser,
                                   @PathVariable("clusterId") final int clusterId,
                                   @NotNull @RequestBody final Collection<String> databases) {
        // Called outside handOn, so an exception from the service is not converted into
        // IllegalArgumentException and keeps its own type.
        exportService.setExportDatabases(clusterId, databases);
    }

    /**
     * As on the data-cleanup routes, a failure becomes a bad request unless RestErrorHandler has
     * its own answer for it: the scheduler or migration service unreachable (503), a failed
     * migration (409) or one the migration service refused (400).
     */
    private static void handOn(final Runnable action) {
        // Runnable.run cannot declare checked exceptions, so the catches below see runtime
        // exceptions; an Error is not an Exception and passes through both untouched.
        try {
            action.run();
        } catch (ServiceUnavailableException | MigrationException | HttpClientErrorException e) {
            // Rethrown as the same object so the error handler still sees the original type. An
            // HttpClientErrorException keeps the status code it was created with.
            throw e;
        } catch (Exception e) {
            // Everything else, including an IllegalArgumentException thrown by the action, becomes
            // a fresh IllegalArgumentException holding only the message, with the caught exception
            // not attached as its cause. For example, IllegalStateException("job busy") reaches
            // the client as a bad request with the text "job busy".
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
