/*
 * Exposes two read-only GET endpoints under /api/audit/auth that check access and input and then
 * pass straight to AuditAuthService: one lists the records that match query criteria, the other
 * returns the details of one record by id. The class-level @Secured applies to both, so every call
 * needs VIEW_AUDIT_PAGE. The class-level @Validated makes constraint annotations on method
 * parameters take effect, so removing it would quietly skip those checks.
 */
package io.arenadata.adcc.ui.domains.audit.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthAdbDetailsUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthUIDto;
import io.arenadata.adcc.ui.domains.audit.service.AuditAuthService;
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
 * The log-in audit: log-ins, log-outs and ended sessions of ADCC users, and failed log-ins to the
 * monitored clusters with their cluster-side details.
 */
@Validated
@RestController
@Secured(Authorities.VIEW_AUDIT_PAGE)
@RequestMapping(value = "/api/audit/auth", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "AuditAuth", description = "The log-in audit")
public class AuditAuthRestController {
    /**
     * Injected through the constructor and used for every request; the controller holds no other
     * state.
     */
    private final AuditAuthService auditAuthService;

    @GetMapping
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the log-in audit records matching the criteria",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
            })
    public Collection<AuditAuthUIDto> getAuths(@LoggedUser final UserDetails loggedUser,
                                               @Valid @ParameterObject final AuditAuthCriteriaDto criteriaDto) {
        return auditAuthService.get(criteriaDto);
    }

    /**
     * The authId path segment is converted to an int, so a non-numeric or out-of-range value fails
     * before the service is called.
     */
    @GetMapping("/{authId}/adb-details")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the cluster-side details of a log-in audit record: process, database, port, segment, transaction and command",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
                    @ApiResponse(responseCode = "404", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "The record has no cluster-side details"),
            })
    public AuditAuthAdbDetailsUIDto getAuthAdbDetails(@LoggedUser final UserDetails loggedUser,
                                                      @PathVariable("authId") final int authId) {
        // Returns the service result unchanged; this method sets no status of its own, so the
        // documented 404 has to come from the service or from exception handling.
        return auditAuthService.getAuthAdbDetails(authId);
    }

    /**
     * The single constructor lets Spring inject the service without an autowiring annotation.
     */
    public AuditAuthRestController(final AuditAuthService auditAuthService) {
        this.auditAuthService = auditAuthService;
    }
}
