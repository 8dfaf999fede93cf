/*
 * Exposes the application's configuration groups over REST: listing groups, reading one group's
 * parameters and writing new values to them. Each handler turns the path text into an
 * AppConfigGroupName and hands the work to AppConfigService, which loads, validates and saves the
 * parameters. The listing and update handlers call ControllerValidationUtils.checkRights with the
 * logged-in user before touching the service, so the rights check runs ahead of any read or write.
 */
package io.arenadata.adcc.ui.domains.appconfig.rest.controller;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.utils.ControllerValidationUtils;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ApplicationConfigUIDto;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ConfigGroupUIDto;
import io.arenadata.adcc.ui.domains.appconfig.service.AppConfigService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springdoc.api.ErrorMessage;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/app/config-groups", produces = "application/json")
@Tag(name = "AppConfigs", description = "Controller for managing the application's configurable parameters")
@AllArgsConstructor
public class AppConfigGroupRestController {

    /**
     * Supplied through the Lombok all-arguments constructor; the controller keeps no other state,
     * so every endpoint's behaviour comes from this service.
     */
    private final AppConfigService appConfigService;

    @GetMapping
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Get a list of application configuration groups",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(
                            responseCode = "403",
                            description = "There are not enough permissions to execute this request. "
                                    + "You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))
            })
    public Collection<ConfigGroupUIDto> getConfigGroups(@LoggedUser final UserDetails loggedUser) {
        // The check is made before the service call, so a refusal from it stops the request ahead
        // of the group query.
        ControllerValidationUtils.checkRights(loggedUser, "ROLE_MANAGE_SETTINGS");
        return appConfigService.getConfigGroups();
    }

    /**
     * Returns every parameter of the group keyed by parameter name, each with its type, effective
     * value (stored or default) and allowed values; AppConfigService.get raises
     * ResourceNotFoundException when the group has no parameters.
     */
    @GetMapping("/{group}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(description = "Returns the list of application parameters",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "404", description = "Db profile does not found",
                            content = @Content(schema = @Schema(implementation = ErrorMessage.class)))
            })
    public Map<AppConfigParamName, ApplicationConfigUIDto> get(@PathVariable("group") final String group) {
        return appConfigService.get(AppConfigGroupName.fromValue(group));
    }

    /**
     * Accepts a JSON object of parameter name to new text value; only values differing from the
     * stored ones are validated, passed to the group's handler and saved, and one bad entry
     * rejects the whole request with IllegalArgumentException.
     */
    @PutMapping("/{group}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(description = "Changes values for a provided group and parameter names",
            responses = {
                    @ApiResponse(responseCode = "204", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request. Probably wrong value type or parameter not found",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403", description = "There are not enough permissions to execute this request. "
                            + "You must have the \"MANAGE_SETTINGS\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public void update(@LoggedUser final UserDetails loggedUser,
                       @PathVariable("group") final String group,
                       @RequestBody @Valid final Map<AppConfigParamName, String> configs) {
        // Checks the caller against ROLE_SYSTEM_API_CLUSTERS and ROLE_MANAGE_SETTINGS before the
        // update; how the two roles combine is decided inside checkRights.
        ControllerValidationUtils.checkRights(loggedUser, List.of("ROLE_SYSTEM_API_CLUSTERS", "ROLE_MANAGE_SETTINGS"));
        // The path text is converted here, ahead of the service, so the service works on an
        // AppConfigGroupName rather than raw text.
        appConfigService.update(AppConfigGroupName.fromValue(group), configs);
    }
}
