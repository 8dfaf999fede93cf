/*
 * Provides admin endpoints under /api/admin/sessions for active user sessions. They list sessions
 * matching criteria, end all sessions of one user or a single session by id, and report the
 * authentication types of a user's active sessions. Listing goes to UserSessionService, while
 * termination and type lookups go to AdminService. The termination calls also receive the
 * logged-in user. Only the listing and type-lookup methods carry @Secured here, so any access
 * checks on termination rest with AdminService or outer security settings.
 */
package io.arenadata.adcc.ui.domains.user.rest.controller;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.ActiveUserSessionUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.TerminateUserSessionsDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.UserSessionCriteriaDto;
import io.arenadata.adcc.ui.domains.user.service.AdminService;
import io.arenadata.adcc.ui.domains.user.service.UserSessionService;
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/api/admin/sessions", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "UserSession", description = "The main controller for manipulating users sessions")
public class UserSessionRestController {

    /**
     * Handles termination and the session-type lookup; final and set by the constructor.
     */
    private final AdminService adminService;
    /**
     * Handles the criteria-based session query only.
     */
    private final UserSessionService userSessionService;

    @Secured("ROLE_MANAGE_USER_SESSIONS")
    @GetMapping
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get users sessions by criteria",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USER_SESSIONS\" privilege")
        }
    )
    public Collection<ActiveUserSessionUIDto> getUserSessions(@Valid @ParameterObject UserSessionCriteriaDto userSessionCriteriaDto)
    {
        // Returns the service's collection as is. Unlike the other controllers, no UI transformer
        // is applied here.
        return userSessionService.getActiveSessions(userSessionCriteriaDto);
    }

    /**
     * The target user comes from the path and the termination options from the body.
     */
    @PostMapping(value = "/terminate-by-user/{username}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Terminate all active sessions for user specified in the request",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Not Found")
        }
    )
    public void terminateAllUserSessions(@LoggedUser UserDetails loggedUser,
                                         @PathVariable("username") String username,
                                         @RequestBody final TerminateUserSessionsDto terminateUserSessionsDto) {
        // The body is not annotated @Valid, so no bean validation runs on TerminateUserSessionsDto
        // before it reaches the service.
        adminService.terminateSessions(loggedUser, username, terminateUserSessionsDto);
    }

    @PostMapping("/{sessionId}/terminate")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Terminate active session by sessionId specified in the request",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Session not found")
        }
    )
    public void terminateSession(@LoggedUser UserDetails loggedUser,
                                 @PathVariable("sessionId") String sessionId) {
        // The session id is passed through unchanged as a string; lookup and any not-found
        // handling are left to AdminService.
        adminService.terminateSession(loggedUser, sessionId);
    }

    /**
     * Guarded by the same authority as the session listing.
     */
    @GetMapping("/user-types/{username}")
    @Secured("ROLE_MANAGE_USER_SESSIONS")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Not Found")
        }
    )
    public Collection<AuthenticationUserType> getActiveSessionTypes(@PathVariable("username") String username)
    {
        // Returns the AdminService result directly, as a collection of AuthenticationUserType
        // values for the named user.
        return adminService.getActiveSessionTypes(username);
    }

    /**
     * Spring injects both services through this sole constructor.
     */
    public UserSessionRestController(final AdminService adminService,
                                     final UserSessionService userSessionService) {
        this.adminService = adminService;
        this.userSessionService = userSessionService;
    }
}
