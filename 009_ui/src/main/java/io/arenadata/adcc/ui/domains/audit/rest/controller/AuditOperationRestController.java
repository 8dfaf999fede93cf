/*
 * Serves the operation audit under /api/audit/operations. Two GET endpoints read the audited
 * operations and the field diffs of one operation, and a POST endpoint stores audit messages from
 * other applications; every call goes straight to AuditOperationService. Access is set on each
 * method rather than on the class, so reading and writing need different authorities. The bean is
 * created only when config.audit.enabled is present and not false, so with the flag off none of
 * these paths is mapped at all.
 */
package io.arenadata.adcc.ui.domains.audit.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditMessageDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationDiffUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationUIDto;
import io.arenadata.adcc.ui.domains.audit.service.AuditOperationService;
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
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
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
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The operation audit. Exists only with config.audit.enabled, as AuditOperationServiceImpl does.
 */
@Validated
@RestController
@ConditionalOnProperty(prefix = "config.audit", name = "enabled")
@RequestMapping(value = "/api/audit/operations", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "AuditOperation", description = "The audit of operations made in ADCC and ADBM")
public class AuditOperationRestController {
    /**
     * Injected through the only constructor; the controller keeps no other state.
     */
    private final AuditOperationService auditOperationService;

    /**
     * Reading needs VIEW_AUDIT_PAGE and writing needs ADD_AUDIT, so an account holding only
     * ADD_AUDIT can report operations but cannot list them or their diffs.
     */
    @Secured(Authorities.VIEW_AUDIT_PAGE)
    @GetMapping
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the audited operations matching the criteria",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
            })
    public Collection<AuditOperationUIDto> getOperations(@LoggedUser final UserDetails loggedUser,
                                                         @Valid @ParameterObject final AuditOperationCriteriaDto criteriaDto) {
        // The criteria are bound from query parameters and checked by @Valid before this line,
        // which is where the documented 400 comes from.
        return auditOperationService.get(criteriaDto);
    }

    /**
     * operationId is bound as a long, unlike the int id of the log-in audit; a non-numeric segment
     * fails conversion before the service runs.
     */
    @Secured(Authorities.VIEW_AUDIT_PAGE)
    @GetMapping("/{operationId}/diffs")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the changed fields of an audited operation with their old and new values",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"VIEW_AUDIT_PAGE\" privilege"),
                    @ApiResponse(responseCode = "404", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Audit operation not found"),
            })
    public Collection<AuditOperationDiffUIDto> getDiffs(@LoggedUser final UserDetails loggedUser,
                                                        @PathVariable("operationId") final long operationId) {
        // Returns the service's list unchanged; the documented 404 for an unknown id is not
        // produced in this method.
        return auditOperationService.getDiffs(operationId);
    }

    /**
     * Another program (ADBM) reports an operation it made, logged in as a system user.
     */
    @Secured(Authorities.ADD_AUDIT)
    @PostMapping
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Stores an audit message sent by another application; returns whether a record was written",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "No audit operation matches the application, entity and operation type"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"ADD_AUDIT\" privilege"),
            })
    public boolean create(@LoggedUser final UserDetails loggedUser,
                          @Valid @RequestBody final AuditMessageDto auditMessageDto) {
        // @Valid checks the body's constraints first, so an invalid message never reaches the
        // service. The returned boolean, true or false, becomes the whole JSON body, and the
        // status stays 200 even when a record is written.
        return auditOperationService.create(auditMessageDto);
    }

    /**
     * Spring uses this sole constructor for injection.
     */
    public AuditOperationRestController(final AuditOperationService auditOperationService) {
        this.auditOperationService = auditOperationService;
    }
}
