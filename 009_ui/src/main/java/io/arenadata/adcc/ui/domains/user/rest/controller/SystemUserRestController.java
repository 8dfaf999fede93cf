/*
 * Exposes one PUT endpoint that registers a system user on a named cluster. It forwards both path
 * variables and the old and new passwords from the validated body to SystemUserService, which
 * holds all the logic.
 */
package io.arenadata.adcc.ui.domains.user.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.SystemUserPasswordDto;
import io.arenadata.adcc.ui.domains.user.service.SystemUserService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/api/clusters", produces = MediaType.APPLICATION_JSON_VALUE)
public class SystemUserRestController {

    /**
     * Only dependency; final and assigned in the constructor below.
     */
    private final SystemUserService systemUserService;

    @PutMapping(value = "/{clusterName}/register-system-user/{username}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        summary = "Register system user",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are no entries in the specified path")
        }
    )
    public void registerSystemUser(@LoggedUser final UserDetails loggedUser,
                                   @PathVariable("clusterName") final String clusterName,
                                   @PathVariable("username") String username,
                                   @Valid @RequestBody final SystemUserPasswordDto passwordDto) {
        // The service takes username before clusterName, the reverse of their order in the path,
        // so keep this argument order if either signature changes. Only the two password strings
        // from the DTO are passed on, not the DTO itself.
        systemUserService.registerSystemUser(username, clusterName, passwordDto.getOldPassword(), passwordDto.getNewPassword());
    }

    /**
     * Spring injects the service through this sole constructor.
     */
    public SystemUserRestController(final SystemUserService systemUserService) {
        this.systemUserService = systemUserService;
    }
}
