/*
 * Serves four read-only GET endpoints under /api/audit/relations, all of which need
 * VIEW_AUDIT_PAGE through the class-level @Secured. They return per-cluster relation counts,
 * per-cluster user counts, one user's relations across every cluster, and the detailed counts of
 * one relation. Each handler only binds and validates its input and then passes it to
 * RelationAuditService. The cluster endpoints put @ClusterIdValidator on the path id, and the
 * class-level @Validated is what makes that constraint on a plain method parameter take effect.
 * The user endpoint has no cluster in its path and no such check.
 */
package io.arenadata.adcc.ui.domains.audit.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.DetailedRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.service.RelationAuditService;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterIdValidator;
import io.arenadata.adcc.ui.security.Authorities;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The relation audit: how often the relations of a cluster were accessed, and by whom.
 */
@Validated
@RestController
@Secured(Authorities.VIEW_AUDIT_PAGE)
@RequestMapping(value = "/api/audit/relations", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "RelationAudit", description = "The audit of relation access")
public class RelationAuditRestController {
    /**
     * Injected through the constructor; the only state the controller keeps.
     */
    private final RelationAuditService relationAuditService;

    /**
     * The criteria choose the counting period, filters, sort and page. In
     * RelationStatisticDaoImpl, blank filters add no restriction and a missing period counts today
     * only.
     */
    @GetMapping("/clusters/{clusterId}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the relations of a cluster with their access count in the chosen period and their last access",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
                    @ApiResponse(responseCode = "404", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Cluster not found"),
            })
    public Collection<RelationAuditUIDto> get(@LoggedUser final UserDetails loggedUser,
                                              @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
                                              @Valid @ParameterObject final RelationAuditCriteriaDto criteriaDto) {
        // The cluster id reaches this line only after its constraint has passed, and the service
        // result is returned as is.
        return relationAuditService.get(clusterId, criteriaDto);
    }

    /**
     * Rows are per user. In RelationStatisticDaoImpl each row has a count for the window and an
     * all-time total, and sorting uses the aliases known to
     * SecuredRelationAuditCriteriaDto.SortColumns, falling back to last access.
     */
    @GetMapping("/clusters/{clusterId}/secured")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the users who accessed the relations of a cluster, with their access counts and last access",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
                    @ApiResponse(responseCode = "404", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Cluster not found"),
            })
    public Collection<SecuredRelationAuditUIDto> getSecured(@LoggedUser final UserDetails loggedUser,
                                                            @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
                                                            @Valid @ParameterObject final SecuredRelationAuditCriteriaDto criteriaDto) {
        // No database, schema, relation or username filter is required; each blank one is left out
        // of the DAO's WHERE text.
        return relationAuditService.getSecured(clusterId, criteriaDto);
    }

    /**
     * The username comes from the path as is, with no validator. In RelationStatisticDaoImpl this
     * query filters only by username, so rows from every cluster come back, most recent access
     * first unless ascending order is asked for.
     */
    @GetMapping("/users/{username}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the relations a user accessed on every cluster, with the access counts and last access",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
            })
    public Collection<UserSecuredRelationAuditUIDto> getUserSecured(@LoggedUser final UserDetails loggedUser,
                                                                    @PathVariable("username") final String username,
                                                                    @Valid @ParameterObject final UserSecuredRelationAuditCriteriaDto criteriaDto) {
        // Passes the criteria on unchanged; when no page size is set, addPage in
        // RelationStatisticDaoImpl returns every row.
        return relationAuditService.getUserSecured(username, criteriaDto);
    }

    /**
     * The counts here are calendar ones (today, since the start of this week, since the first of
     * this month), not the rolling windows of the list endpoints, so the two views can differ for
     * the same relation.
     */
    @GetMapping("/clusters/{clusterId}/{database}/{schema}/{relation}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the access counts of one relation today, this week and this month, and its last access",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
                    @ApiResponse(responseCode = "404", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Cluster not found, or the relation has no statistics"),
            })
    public DetailedRelationAuditUIDto getDetailed(@LoggedUser final UserDetails loggedUser,
                                                  @PathVariable("clusterId") @ClusterIdValidator final int clusterId,
                                                  @PathVariable("database") final String database,
                                                  @PathVariable("schema") final String schema,
                                                  @PathVariable("relation") final String relation) {
        // RelationStatisticDaoImpl.getDetailed returns null for a relation without rows, which is
        // the case the documented 404 describes.
        return relationAuditService.getDetailed(clusterId, database, schema, relation);
    }

    /**
     * The single constructor lets Spring inject the service.
     */
    public RelationAuditRestController(final RelationAuditService relationAuditService) {
        this.relationAuditService = relationAuditService;
    }
}
