/*
 * Serves read-only job endpoints under /api/jobs: a monitoring list, a paged history and the set
 * of job names. Each handler binds query parameters into a criteria object that is validated
 * before the method body runs. It passes that object to one of two services injected through the
 * constructor and returns the result as JSON. Monitoring results are mapped from service objects
 * to UI DTOs through a shared transformer. History rows already arrive as UI DTOs and are wrapped
 * together with a total count. The controller keeps no state beyond the two service references.
 */
package io.arenadata.adcc.ui.domains.job.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.PagingWrapperDto;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.utils.UITransformers;
import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.monitoring.JobMonitoringCriteriaDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.monitoring.JobMonitoringUIDto;
import io.arenadata.adcc.ui.domains.job.service.JobHistoryService;
import io.arenadata.adcc.ui.domains.job.service.JobService;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The role annotation on the class applies to every handler below, so none of them repeats a
 * rights check in code.
 */
@RestController
@Secured("ROLE_VIEW_JOBS_PAGES")
@RequestMapping(value = "/api/jobs", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "Job")
public class JobRestController {
    /**
     * Supplies monitoring entries and job names.
     */
    private final JobService jobService;
    /**
     * Supplies the rows of one history page and the total count of matching rows.
     */
    private final JobHistoryService jobHistoryService;

    @GetMapping(value = "/monitoring")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns a list of registered jobs and information about the frequency of their execution",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_JOBS_PAGES\" privilege"),
            })
    public Collection<JobMonitoringUIDto> jobMonitoring(@Valid @ParameterObject final JobMonitoringCriteriaDto criteriaDto) {
        // Each service entry is converted one at a time by UITransformers.jobUIDto. The collected
        // list is unmodifiable, and an empty service result gives an empty JSON array. A null
        // produced by the transformer would make the unmodifiable collect throw.
        return jobService.get(criteriaDto).stream()
                .map(UITransformers::jobUIDto)
                .collect(Collectors.toUnmodifiableList());
    }

    @GetMapping(value = "/history")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns a list of registered job names",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_JOBS_PAGES\" privilege"),
            })
    public PagingWrapperDto<JobHistoryUIDto> getJobHistory(@Valid @ParameterObject final JobHistoryCriteriaDto criteriaDto) {
        // The page is fetched first. The same criteria object, carrying both filters and paging,
        // is then passed unchanged to the count query, so both calls see the same filters.
        final Collection<JobHistoryUIDto> result = jobHistoryService.get(criteriaDto);
        // The count covers every matching row, not only this page.
        return new PagingWrapperDto<>(jobHistoryService.count(criteriaDto), result);
    }

    @GetMapping(value = "/names")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns a list of registered job names",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_JOBS_PAGES\" privilege"),
            })
    public Collection<String> getJobNames() {
        // Collecting into an unmodifiable set drops duplicates, so a name returned twice by the
        // service appears only once. The set has no defined iteration order, so the order of the
        // JSON array may differ between calls.
        return jobService.getNames().stream().collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Constructor injection. Both dependencies are final and assigned exactly once.
     */
    public JobRestController(final JobService jobService, final JobHistoryService jobHistoryService) {
        this.jobService = jobService;
        this.jobHistoryService = jobHistoryService;
    }
}
