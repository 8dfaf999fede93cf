/*
 * Exposes the data-cleanup policy under /api/settings: one GET returns its current state, and two
 * PUTs either replace its parameters or switch the cleanup job off. All work is delegated to the
 * injected DataCleanupService. The read handler is guarded by a method-level role annotation. The
 * two write handlers instead take the logged-in user and check the same role through
 * ControllerValidationUtils before they touch the service. Both write handlers translate service
 * failures in the same way: ServiceUnavailableException passes through unchanged, and any other
 * exception becomes an IllegalArgumentException that carries only the original message.
 */
package io.arenadata.adcc.ui.domains.job.rest.controller;

import io.arenadata.adcc.ui.common.exception.ServiceUnavailableException;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.utils.ControllerValidationUtils;
import io.arenadata.adcc.ui.domains.job.rest.dto.CleanupJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.QueryTimePolicyUIDto;
import io.arenadata.adcc.ui.domains.job.service.DataCleanupService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/api/settings", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(
        name = "Settings",
        description = "The main controller for manipulating settings"
)
public class SettingsRestController {
    private final DataCleanupService dataCleanupService;

    /**
     * Only this handler carries the role annotation. The two PUT handlers perform the same role
     * check in code instead.
     */
    @Secured("ROLE_MANAGE_SETTINGS")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Returns the status and values of the data-cleanup-policy operation parameters",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege"),
            })
    @GetMapping("/data-cleanup-policy")
    public CleanupJobInfoUIDto getDataCleanupPolicy() {
            // The service's DTO is returned as is, with no mapping and no exception translation.
            return dataCleanupService.getPolicy();
    }

    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
            description = "Changes the settings for the data-cleanup-policy in accordance with the passed parameters",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "400", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "Bad request"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege"),
            })
    @PutMapping("/data-cleanup-policy")
    public void setDataCleanupPolicy(@LoggedUser final UserDetails loggedUser,
                                     @Valid @RequestBody final QueryTimePolicyUIDto dto) {
        // The rights check runs first, so the service is reached only if checkRights returns
        // normally.
        ControllerValidationUtils.checkRights(loggedUser, "ROLE_MANAGE_SETTINGS");
        try {
            dataCleanupService.setPolicy(dto);
        }catch (ServiceUnavailableException e){
            // Rethrown unchanged so it keeps its own type, rather than being wrapped in the
            // IllegalArgumentException below.
            throw e;
        }catch (Exception e){
            // Any other failure, checked or unchecked, is rethrown with only its message. The
            // original exception is not attached as the cause, so its type and stack trace do not
            // travel with the new exception.
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
            description = "Disable cleanup job",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "403", content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)), description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege"),
            })
    @PutMapping("/data-cleanup-policy/disable")
    public void disableDataCleanupPolicy(@LoggedUser final UserDetails loggedUser) {
        ControllerValidationUtils.checkRights(loggedUser, "ROLE_MANAGE_SETTINGS");
        try {
            // Follows the same check-then-call order and the same exception translation as
            // setDataCleanupPolicy.
            dataCleanupService.disable();
        }catch (ServiceUnavailableException e){
            throw e;
        }catch (Exception e){
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    /**
     * Constructor injection of the single service dependency.
     */
    public SettingsRestController(final DataCleanupService dataCleanupService) {
        this.dataCleanupService = dataCleanupService;
    }
}
