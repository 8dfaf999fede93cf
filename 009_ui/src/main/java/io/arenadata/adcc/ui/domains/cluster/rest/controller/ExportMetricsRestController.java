package io.arenadata.adcc.ui.domains.cluster.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.job.service.ExportService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;

import java.util.Collection;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Which databases of a cluster the export job exports. AuditClusterAspect audits the route.
 */
@Validated
@RestController
@RequestMapping(value = "/api/export-metrics", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "ExportMetrics")
@Secured("ROLE_MANAGE_SETTINGS")
public class ExportMetricsRestController {
    private final ExportService exportService;

    public ExportMetricsRestController(final ExportService exportService) {
        this.exportService = exportService;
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
        exportService.setExportDatabases(clusterId, databases);
    }
}
