/*
 * Serves session monitoring for a single cluster addressed by path id under /api/clusters: listing
 * sessions with filter criteria, counting them by state, terminating one session and reading the
 * last query id of a session. Every handler is a thin pass-through to ClusterSessionService, which
 * does all lookup and work. The controller only binds path variables, query criteria and the
 * logged-in user and hands them over. The two read endpoints require ROLE_VIEW_SESSIONS through
 * method-level @Secured, and on them the cluster id carries @ClusterIdValidator. No state is
 * shared between requests besides the injected service.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionCountersDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionsUiDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterSessionService;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterIdValidator;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@Validated
@RestController
@RequestMapping(value = "/api/clusters", produces = APPLICATION_JSON_VALUE)
@Tag(name = "ClusterSessions")
public class ClusterSessionRestController {

    private static final Logger log = LoggerFactory.getLogger(ClusterSessionRestController.class);

    /**
     * The only collaborator; every endpoint delegates to it and adds no logic of its own.
     */
    private final ClusterSessionService clusterSessionService;

    /**
     * The role check runs before the handler, so a caller lacking VIEW_SESSIONS never reaches the
     * service.
     */
    @Secured("ROLE_VIEW_SESSIONS")
    @Operation(summary = "GET sessions", description = "GET info about all ADB/ADCC sessions.")
    @ApiResponses({@ApiResponse(responseCode = "200",
            description = "OK",
            content = @Content(schema = @Schema(implementation = ClusterSessionsUiDto.class))),
            @ApiResponse(responseCode = "400",
                    description = "Bad Request",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "403",
                    description = "There are not enough permissions to execute this request. You must have the \"VIEW_SESSIONS\" privilege",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "404",
                    description = "Cluster not found",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    @GetMapping("/{clusterId}/sessions")
    ClusterSessionsUiDto getSessions(@LoggedUser UserDetails loggedUser,
                                     @PathVariable @ClusterIdValidator int clusterId,
                                     @Valid @ParameterObject ClusterSessionMonitorCriteriaDto clusterSessionMonitorCriteriaDto) {
        // The criteria object is bound from query parameters and validated before this point;
        // @ParameterObject only changes how the generated API docs list its fields. The service
        // takes criteria before clusterId, the reverse of the request's path-then-query order.
        return clusterSessionService.getSessions(loggedUser, clusterSessionMonitorCriteriaDto, clusterId);
    }

    /**
     * Same role and cluster id rule as getSessions, but no filter criteria are accepted; the
     * counts are whatever the service aggregates for this user and cluster.
     */
    @Secured("ROLE_VIEW_SESSIONS")
    @Operation(summary = "Get session counters", description = "Get sessions number aggregated by state")
    @ApiResponses({@ApiResponse(responseCode = "200",
            description = "OK",
            content = @Content(array = @ArraySchema(schema = @Schema(implementation = ClusterSessionDto.class)))),
            @ApiResponse(responseCode = "400",
                    description = "Bad Request",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "403",
                    description = "There are not enough permissions to execute this request. You must have the \"VIEW_SESSIONS\" privilege",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "404",
                    description = "Cluster not found",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    @GetMapping("/{clusterId}/sessions/counters")
    ClusterSessionCountersDto getSessionsCounters(@LoggedUser UserDetails loggedUser,
                                                  @PathVariable @ClusterIdValidator int clusterId) {
        // loggedUser is forwarded unchanged; this method reads nothing from it itself.
        return clusterSessionService.countSessions(loggedUser, clusterId);
    }

    /**
     * DELETE that answers 200 with an empty body, since the method is void and returns no
     * confirmation object.
     */
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            summary = "Terminate session",
            description = "Terminate a specific session. All process (PIDs), which are related to the selected session will be terminated.",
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
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(
                            responseCode = "404",
                            description = "There are no entries in the specified path",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    @DeleteMapping("/{clusterId}/sessions/{sessionId}")
    public void terminate(
            @LoggedUser final UserDetails loggedUser,
            @PathVariable("clusterId") int clusterId,
            @PathVariable("sessionId") int sessionId
    ) {
        // Both ids are forwarded as given, with no parameter constraint in this method, together
        // with the logged-in user; all termination work is done by the service.
        clusterSessionService.terminate(loggedUser, clusterId, sessionId);
    }


    /**
     * Reads a single numeric id for a cluster and session pair; unlike the other handlers, it
     * takes no logged-in user.
     */
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            summary = "Get last query id",
            description = "Get last query id by specific cluster and session.",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK"),
                    @ApiResponse(
                            responseCode = "404",
                            description = "There are no entries in the specified path",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    @GetMapping("/{clusterId}/sessions/{sessionId}/last-query")
    public long getLastQueryId(
            @PathVariable("clusterId") int clusterId,
            @PathVariable("sessionId") int sessionId
    ) {
        // The return type is primitive long, so this endpoint cannot answer with an empty body;
        // the documented 404 has to come from an exception rather than a missing value.
        return clusterSessionService.getLastQueryId(clusterId, sessionId);
    }

    /**
     * Sole constructor, so Spring injects the service through it even though it is declared after
     * the handlers.
     */
    public ClusterSessionRestController(final ClusterSessionService clusterSessionService) {
        this.clusterSessionService = clusterSessionService;
    }
}
