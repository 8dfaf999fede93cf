/*
 * Exposes administration of local users, roles and security settings over REST under /api/admin,
 * plus three endpoints about the caller's own session. The admin handlers pass the logged user as
 * the first argument, and their validated DTOs, straight to AdminService. Where entities must
 * become DTOs, they hand over UserMapper methods. getCurrentUser, isSystemUser and changePassword
 * work differently: they read the caller's state or the request directly. changePassword goes to
 * UserSecurityService after checking the caller's authentication type.
 */
package io.arenadata.adcc.ui.domains.user.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.utils.ControllerValidationUtils;
import io.arenadata.adcc.ui.common.utils.SecurityUtils;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.user.mapper.UserMapper;
import io.arenadata.adcc.ui.domains.user.rest.dto.AuthenticatedUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ChangePasswordRequestDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.CreateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.RoleCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.RoleDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.SecurityConfigUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UpdateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UserCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UserDto;
import io.arenadata.adcc.ui.domains.user.service.AdminService;
import io.arenadata.adcc.ui.domains.user.service.UserSecurityService;
import io.arenadata.adcc.ui.security.AuthType;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.List;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Local users, roles and the security settings; AdminService checks the rights (MANAGE_USERS,
 * MANAGE_SETTINGS) and AuditUserAspect audits the user changes, reading the logged user as argument
 * 0. currentUser, systemUser and change-password are open to every caller (PermitUrls).
 */
@Validated
@RestController
@RequestMapping(value = "/api/admin", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "UserAdmin", description = "Local users, roles, the security settings and the logged user")
public class UserAdminRestController {

    /**
     * Target of every admin endpoint; no rights are checked in this class itself.
     */
    private final AdminService adminService;
    /**
     * Used only by changePassword, which works from a username and old password given in the body,
     * not from a logged user.
     */
    private final UserSecurityService userSecurityService;
    /**
     * Used only by isSystemUser.
     */
    private final ControllerValidationUtils controllerValidationUtils;
    /**
     * Supplies the entity-to-DTO functions for users and roles; this class only passes them on and
     * never calls them itself.
     */
    private final UserMapper userMapper;

    /**
     * All four collaborators arrive by constructor and never change.
     */
    public UserAdminRestController(final AdminService adminService,
                                   final UserSecurityService userSecurityService,
                                   final ControllerValidationUtils controllerValidationUtils,
                                   final UserMapper userMapper) {
        this.adminService = adminService;
        this.userSecurityService = userSecurityService;
        this.controllerValidationUtils = controllerValidationUtils;
        this.userMapper = userMapper;
    }

    /**
     * Filters arrive as query parameters, are bound into UserCriteriaDto and are validated before
     * the service runs.
     */
    @GetMapping("/users")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get local users by criteria",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege")
        }
    )
    public Collection<UserDto> getUsers(@LoggedUser final UserDetails loggedUser,
                                        @Valid @ParameterObject final UserCriteriaDto criteria) {
        // toUserDto is passed as a function, so each entity the service finds becomes a UserDto,
        // with role id 0 when the entity has none.
        return adminService.getUsers(loggedUser, criteria, userMapper::toUserDto);
    }

    /**
     * Creation answers 200 with the new user in the body, while the other changes here answer 204.
     */
    @PostMapping("/users")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Create a local user",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege")
        }
    )
    public UserDto createUser(@LoggedUser final UserDetails loggedUser,
                              @Valid @RequestBody final CreateRequestUserDto createUserDto) {
        // The same mapper turns the created entity into the returned UserDto.
        return adminService.createUser(loggedUser, createUserDto, userMapper::toUserDto);
    }

    /**
     * The username comes from the path; the body carries an optional role and an optional
     * password.
     */
    @PutMapping("/users/{username}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Change the role and/or the password of a local user; a password set by another user must be "
            + "changed by the user at the next login",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "User not found")
        }
    )
    public void updateUser(@LoggedUser final UserDetails loggedUser,
                           @PathVariable("username") final String username,
                           @Valid @RequestBody final UpdateRequestUserDto updateUserDto) {
        // Returns nothing: success is the 204 set above, and failures reach the client only as
        // exceptions.
        adminService.updateUser(loggedUser, username, updateUserDto);
    }

    /**
     * No body is read; the name in the path alone says whom to block.
     */
    @PutMapping("/users/{username}/block")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Block a local user",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "User not found")
        }
    )
    public void blockUser(@LoggedUser final UserDetails loggedUser,
                          @PathVariable("username") final String username) {
        adminService.blockUser(loggedUser, username);
    }

    /**
     * UserDaoImpl.unblockUser returns false for an unknown name instead of throwing, so the
     * documented 404 is not raised by that call itself.
     */
    @PutMapping("/users/{username}/unblock")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Unblock a local user and reset the count of failed logins",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "User not found")
        }
    )
    public void unblockUser(@LoggedUser final UserDetails loggedUser,
                            @PathVariable("username") final String username) {
        adminService.unblockUser(loggedUser, username);
    }

    /**
     * UserDaoImpl.deleteUser deletes nothing for an unknown name without an error, so the
     * documented 404 cannot come from that bulk delete alone.
     */
    @DeleteMapping("/users/{username}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Delete a local user",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "User not found")
        }
    )
    public void deleteUser(@LoggedUser final UserDetails loggedUser,
                           @PathVariable("username") final String username) {
        adminService.deleteUser(loggedUser, username);
    }

    /**
     * Role criteria are validated the same way as the user criteria.
     */
    @GetMapping("/roles")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get the roles, sorted by name",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege")
        }
    )
    public Collection<RoleDto> getRoles(@LoggedUser final UserDetails loggedUser,
                                        @Valid @ParameterObject final RoleCriteriaDto criteria) {
        // toRoleDto converts each role entity found; a role with a null field keeps that null in
        // the DTO.
        return adminService.getRoles(loggedUser, criteria, userMapper::toRoleDto);
    }

    @GetMapping("/security-config")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get the security settings: password length, login attempts, blocking, session timeout",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege")
        }
    )
    public SecurityConfigUIDto getSecurityConfig(@LoggedUser final UserDetails loggedUser) {
        // The service returns the DTO itself, so no mapper is passed here.
        return adminService.getSecurityConfig(loggedUser);
    }

    @PutMapping("/security-config")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Set the security settings; new sessions and password checks use them at once",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_SETTINGS\" privilege")
        }
    )
    public void setSecurityConfig(@LoggedUser final UserDetails loggedUser,
                                  @Valid @RequestBody final SecurityConfigUIDto securityConfigDto) {
        // The whole validated DTO goes on in one call; there is no separate endpoint for each
        // setting.
        adminService.setSecurityConfig(loggedUser, securityConfigDto);
    }

    /**
     * Open to every caller: with HTTP Basic credentials this is the log-in, without a session the
     * answer is 401.
     */
    @GetMapping("/currentUser")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get the logged user and his authorities",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "401",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Not logged in"),
            @ApiResponse(
                responseCode = "406",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Password change required")
        }
    )
    public AuthenticatedUserDto getCurrentUser(@LoggedUser final UserDetails loggedUser) {
        // Because the mapping is open, unauthenticated calls reach this method with a null user,
        // and the null must be checked here before any field is read.
        if (loggedUser == null) {
            throw new BadCredentialsException("Unauthorized");
        }
        // The answer is built only from the UserDetails, its authorities and its name, with no
        // database read in this method.
        return new AuthenticatedUserDto(Utils.getAuthoritiesFromUserDetails(loggedUser), loggedUser.getUsername());
    }

    /**
     * Takes no logged user; the answer depends only on the cluster name and on
     * ControllerValidationUtils.
     */
    @GetMapping("/systemUser")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Tells whether the caller is logged in as a system user of the given cluster",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request")
        }
    )
    public boolean isSystemUser(@RequestParam("clusterName") final String clusterName) {
        // clusterName is a required query parameter, so a call without it fails binding before
        // this method runs; the boolean goes back as the JSON body true or false.
        return controllerValidationUtils.verifyAuthenticationForSystemEndpoints(clusterName);
    }

    /**
     * Open to every caller, so that a user answered 406 "Password change required" can change the
     * password without a session; LDAP and system users cannot change a password here.
     */
    @PutMapping("/change-password")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Change the password of a local user, who gives the old one",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "401",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad credentials, a blocked user, or a logged LDAP or system user")
        }
    )
    public void changePassword(@Valid @RequestBody final ChangePasswordRequestDto changePasswordDto) {
        // The type check runs first, so an LDAP or system session is refused before
        // UserSecurityService sees any password.
        SecurityUtils.restrictForUserTypes(List.of(AuthType.LDAP, AuthType.SYSTEM));
        // The username comes from the body, not from a session, so the old password sent along
        // with it is what the change is checked against.
        userSecurityService.updatePassword(changePasswordDto.getUsername(), changePasswordDto.getOldPassword(),
                changePasswordDto.getNewPassword());
    }
}
