/*
 * Serves the query pages of the UI over REST. Each handler passes the logged-in user and its
 * criteria or query id to QueryService. Where the service returns entities or counters, the result
 * goes through QueryMapper or MapperHelper to build the response. The monitor handler chains two
 * service calls: the counters are handed to a callback that only then fetches the query list and
 * maps both together. Handlers keep no state; the three collaborators are set once in the
 * constructor.
 */
package io.arenadata.adcc.ui.domains.query.rest.controller;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.mapper.MapperHelper;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnGroupUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ShortInfoClusterUIDto;
import io.arenadata.adcc.ui.domains.query.mapper.QueryMapper;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryCommentUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryCountersUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryDetailsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryMonitorUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryOverviewUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryStatusesDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.HistorySystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsRefreshableUIDto;
import io.arenadata.adcc.ui.domains.query.service.QueryService;
import io.arenadata.adcc.ui.security.LoggedUser;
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
 * Query monitor, history, details and comments. The list criteria have getters only (clusters
 * are objects with their databases), so they come as a JSON body, as the query groups' do; the
 * service narrows every result to what the user may see.
 */
@Validated
@RestController
@RequestMapping(value = "/api/queries", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "Queries")
@Secured({"ROLE_VIEW_ALL_QUERIES", "ROLE_VIEW_SOME_QUERIES", "ROLE_VIEW_SELF_QUERIES"})
public class QueryRestController {
    // Shared text of every 403 description. The class-level @Secured admits a caller holding any
    // one of the three roles.
    private static final String FORBIDDEN = "There are not enough permissions to view queries. You must have a \"VIEW_*_QUERIES\" privilege";

    // queryMapper serves only the monitor and history handlers, and mapperHelper only the counters
    // handler; every other handler returns the service result as is.
    private final QueryService queryService;
    private final QueryMapper queryMapper;
    private final MapperHelper mapperHelper;

    public QueryRestController(final QueryService queryService, final QueryMapper queryMapper, final MapperHelper mapperHelper) {
        this.queryService = queryService;
        this.queryMapper = queryMapper;
        this.mapperHelper = mapperHelper;
    }

    // @Valid checks the criteria body before the handler runs, and a violation ends the request
    // without calling the service.
    @PostMapping("/monitor")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns active queries with their system metrics and the number of running queries",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public QueryMonitorUIDto getQueries(@LoggedUser final UserDetails loggedUser,
                                        @Valid @RequestBody final QueryMonitorCriteriaDto criteria) {
        // getCounters passes the counters to this callback. The callback then reads the queries
        // and combines both into one QueryMonitorUIDto, which is what the handler returns.
        return queryService.getCounters(loggedUser,
                counters -> queryMapper.toQueryMonitorUIDto(queryService.getQueries(loggedUser, criteria), counters));
    }

    @PostMapping("/history")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns finished queries with their system metrics",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<QueryOverviewUIDto<HistorySystemMetricsUIDto>> getHistoryQueries(@LoggedUser final UserDetails loggedUser,
                                                                                        @Valid @RequestBody final QueryHistoryCriteriaDto criteria) {
        // Each entity becomes an overview row with history metrics. The result is an unmodifiable
        // list in the service's order.
        return queryService.getHistoryQueries(loggedUser, criteria).stream()
                .map(queryMapper::toQueryHistoryOverviewUIDto)
                .toList();
    }

    @GetMapping("/{queryId}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns a query with its plan, progress and error; a running query as the collector last updated it",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "The query does not exist",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public QueryDetailsUIDto getQueryDetails(@LoggedUser final UserDetails loggedUser,
                                             @PathVariable("queryId") final long queryId) {
        // The path id must parse as a long, otherwise Spring rejects the request before this runs.
        // The service builds the details DTO, so nothing is mapped here.
        return queryService.getQueryDetails(loggedUser, queryId);
    }

    @GetMapping("/statuses")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns the statuses of active and of finished queries",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public QueryStatusesDto getStatuses() {
        // Takes no user argument, though the class-level role check still applies.
        return queryService.getStatuses();
    }

    @GetMapping("/counters")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns the number of running queries the user may see",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public QueryCountersUIDto getCounters(@LoggedUser final UserDetails loggedUser) {
        // Makes the same service call as the monitor handler, but the callback only maps the
        // counters, so no query list is read.
        return queryService.getCounters(loggedUser, mapperHelper::mapQueryCounters);
    }

    @GetMapping("/{queryId}/system-metrics")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns the cluster-wide system metrics of a query",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "The query does not exist",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public QueryDetailsSystemMetricsUIDto getSystemMetrics(@LoggedUser final UserDetails loggedUser,
                                                           @PathVariable("queryId") final long queryId) {
        // Returns the service's DTO unchanged; the id is parsed as for the details handler.
        return queryService.getSystemMetrics(loggedUser, queryId);
    }

    @GetMapping("/{queryId}/segment-system-metrics")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns the system metrics and spills of a query per segment",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public SegmentSystemMetricsRefreshableUIDto getQuerySegmentSystemMetrics(@LoggedUser final UserDetails loggedUser,
                                                                             @PathVariable("queryId") final long queryId,
                                                                             @Valid @ParameterObject final SegmentSystemMetricsCriteriaUiDto criteria) {
        // @ParameterObject binds the criteria from separate query parameters rather than a body.
        // @Valid checks them before the service call.
        return queryService.getQuerySegmentSystemMetrics(loggedUser, queryId, criteria);
    }

    @GetMapping("/schema/{schemaName}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns the columns of a table of the UI",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Unknown schema name",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public SchemaColumnGroupUIDto getSchema(@PathVariable("schemaName") final SchemaName schemaName) {
        // Spring converts the path segment to a SchemaName constant before the handler runs; an
        // unknown name fails that conversion.
        return queryService.getSchema(schemaName);
    }

    @GetMapping("/clusters")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns the ids and names of the clusters",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<ShortInfoClusterUIDto> getClusters() {
        // Called without the user, unlike the query handlers.
        return queryService.getClusters();
    }

    @PutMapping("/{queryId}/comment")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(description = "Sets the comment of a query",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "The query does not exist",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void createOrUpdateQueryComment(@LoggedUser final UserDetails loggedUser,
                                           @PathVariable("queryId") final long queryId,
                                           @Valid @RequestBody final QueryCommentUIDto commentDto) {
        // The body is validated first. The handler returns nothing, so a success answers 204 with
        // an empty body.
        queryService.createOrUpdateQueryComment(loggedUser, queryId, commentDto);
    }

    @DeleteMapping("/{queryId}/comment")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(description = "Deletes the comment of a query",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "The query does not exist",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = FORBIDDEN,
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void deleteQueryComment(@LoggedUser final UserDetails loggedUser,
                                   @PathVariable("queryId") final long queryId) {
        // Like the comment PUT, a success answers 204 with no body, and the user is passed on with
        // the query id.
        queryService.deleteQueryComment(loggedUser, queryId);
    }
}
