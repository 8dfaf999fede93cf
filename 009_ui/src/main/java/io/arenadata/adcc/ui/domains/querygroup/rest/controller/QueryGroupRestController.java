/*
 * Exposes the query group REST endpoints under /api/query-groups, all producing JSON and all
 * requiring one of three query-viewing roles. The active and inactive listings call the same
 * service method and differ only in a boolean flag. That flag decides which side of the activity
 * cutoff the search keeps. The two short-group endpoints fetch details and statistics by a numeric
 * group id taken from the path; the statistic endpoint also reads an interval name from the query
 * string. Request bodies are validated with @Valid before any service call, and the documented 400
 * response carries an ApiErrorResponseDto.
 */
package io.arenadata.adcc.ui.domains.querygroup.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.Interval;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupCriteriaDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDetailsDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.ShortQueryGroupStatisticDto;
import io.arenadata.adcc.ui.domains.querygroup.service.QueryGroupService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/query-groups", produces = MediaType.APPLICATION_JSON_VALUE)
@Validated
@Tag(name = "QueryGroup")
@RequiredArgsConstructor
public class QueryGroupRestController {
    /**
     * This is the controller's only collaborator; every endpoint makes exactly one call to it.
     */
    private final QueryGroupService queryGroupService;

    @Secured({"ROLE_VIEW_ALL_QUERIES", "ROLE_VIEW_SOME_QUERIES", "ROLE_VIEW_SELF_QUERIES"})
    @PostMapping("/active")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns list of active query groups")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "400", description = "Bad request",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "403", description = "There are not enough permissions to view query groups."),
    })
    public Collection<QueryGroupDto> getActiveQueryGroups(@LoggedUser UserDetails loggedUser,
                                                          @Valid @RequestBody QueryGroupCriteriaDto queryGroupCriteriaDto) {
        // true requests the active listing; the /inactive endpoint passes false to the same method
        // and so gets the complementary set.
        return queryGroupService.getQueryGroups(loggedUser, queryGroupCriteriaDto, true);
    }

    @Secured({"ROLE_VIEW_ALL_QUERIES", "ROLE_VIEW_SOME_QUERIES", "ROLE_VIEW_SELF_QUERIES"})
    @PostMapping("/inactive")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns list of inactive query groups")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "400", description = "Bad request",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "403", description = "There are not enough permissions to view query groups."),
    })
    public Collection<QueryGroupDto> getInactiveQueryGroups(@LoggedUser UserDetails loggedUser,
                                                            @Valid @RequestBody QueryGroupCriteriaDto queryGroupCriteriaDto) {
        // false selects groups whose last submission falls before the activity cutoff.
        return queryGroupService.getQueryGroups(loggedUser, queryGroupCriteriaDto, false);
    }

    @Secured({"ROLE_VIEW_ALL_QUERIES", "ROLE_VIEW_SOME_QUERIES", "ROLE_VIEW_SELF_QUERIES"})
    @GetMapping("/short/{groupId}/details")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns detailed info of short query group by id")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "400", description = "Bad request",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "403", description = "There are not enough permissions to view query groups."),
            @ApiResponse(responseCode = "404", description = "Query group not found")
    })
    public QueryGroupDetailsDto getShortQueryGroupDetails(@PathVariable int groupId) {
        // Unlike the listings, no user is passed here; the lookup depends only on the group id.
        return queryGroupService.getShortQueryGroupDetails(groupId);
    }

    @Secured({"ROLE_VIEW_ALL_QUERIES", "ROLE_VIEW_SOME_QUERIES", "ROLE_VIEW_SELF_QUERIES"})
    @GetMapping("/short/{groupId}/statistic")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns statistic of short query group by id at interval")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "400", description = "Bad request",
                    content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
            @ApiResponse(responseCode = "403", description = "There are not enough permissions to view query groups."),
            @ApiResponse(responseCode = "404", description = "Short query group statistic not found")
    })
    public ShortQueryGroupStatisticDto getShortQueryGroupStatistic(@PathVariable int groupId,
                                                                   @RequestParam(value = "interval", required = false, defaultValue = "lastHour") String interval) {
        // The raw string is converted by Interval.fromValue before the service call, so
        // unrecognised interval names are handled by that conversion, not by Spring's parameter
        // binding.
        return queryGroupService.getShortQueryGroupStatistic(groupId, Interval.fromValue(interval));
    }
}
