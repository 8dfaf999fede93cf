/*
 * Serves a read-only GET endpoint under /api/instance that reports the system's components to a UI
 * user. Spring injects the service through the constructor, and the controller keeps no
 * per-request state of its own. On each request it turns the logged-in user's details into a list
 * of authority strings and hands them to the service. The service builds the whole
 * InstancesMetadataInfoUIDto, and the controller returns it unchanged as JSON.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.instancemetadata.rest.dto.InstancesMetadataInfoUIDto;
import io.arenadata.adcc.ui.domains.instancemetadata.service.InstanceMetadataService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/api/instance"}, produces = "application/json")
@Tag(name = "InstanceMetadata")
public class InstanceMetadataRestController {
    private static final Logger log = LoggerFactory.getLogger(InstanceMetadataRestController.class);
    // Set once by the constructor and then shared by every request, so the controller itself holds
    // nothing that changes between calls.
    private final InstanceMetadataService instanceMetadataService;

    @Autowired
    public InstanceMetadataRestController(InstanceMetadataService instanceMetadataService) {
        this.instanceMetadataService = instanceMetadataService;
    }

    // Spring Security's @Secured admits a caller holding either of the two listed roles, and
    // refuses any other caller before the method body runs; the 403 response entry describes that
    // refusal.
    @GetMapping("/info")
    @ResponseStatus(HttpStatus.OK)
    @Secured({"ROLE_VIEW_INFORMATION_PAGE","ROLE_VIEW_INFORMATION_PAGE_ADBM"})
    @Operation(
        description = "Returns a list of system components with their names, versions, statuses, and other information",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description =
                    "There are not enough permissions to execute this request. You must have the \"VIEW_INFORMATION_PAGE\" privilege")
        })
    public InstancesMetadataInfoUIDto getInstancesVersionInfo(
        @LoggedUser final UserDetails loggedUser
    ) {
        // The service receives only these authority strings, not the UserDetails object itself.
        List<String> authorities = Utils.getAuthoritiesFromUserDetails(loggedUser);
        return instanceMetadataService.getInstancesMetadata(authorities);
    }
}
