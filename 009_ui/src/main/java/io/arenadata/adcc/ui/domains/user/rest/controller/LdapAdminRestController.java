/*
 * Exposes LDAP group administration over REST under /api/admin/ldap. It lists the server's groups,
 * lists, creates, changes and deletes group-to-role mappings, and re-syncs the mappings. Every
 * handler is a thin pass-through to AdminService with the logged user first. The class-level
 * @Validated, together with @Valid on each DTO, rejects bad input before the service is reached.
 * Reads answer 200 with JSON, while all changes answer 204 with an empty body.
 */
package io.arenadata.adcc.ui.domains.user.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.user.mapper.LdapGroupMapper;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.CreateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.UpdateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.service.AdminService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.UUID;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The LDAP server's groups and their mappings to roles; AdminService checks MANAGE_USERS and
 * AuditLdapMappingAspect audits the changes, reading the logged user as argument 0.
 */
@Validated
@RestController
@RequestMapping(value = "/api/admin/ldap", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "LdapAdmin", description = "LDAP groups and their mappings to roles")
public class LdapAdminRestController {

    /**
     * Receives every call; nothing in this class checks rights or reads data itself.
     */
    private final AdminService adminService;
    /**
     * Used only for the group list, because mapping results already come back from the service as
     * LdapGroupMapUIDto.
     */
    private final LdapGroupMapper ldapGroupMapper;

    /**
     * Constructor injection keeps both collaborators final and sets them once.
     */
    public LdapAdminRestController(final AdminService adminService, final LdapGroupMapper ldapGroupMapper) {
        this.adminService = adminService;
        this.ldapGroupMapper = ldapGroupMapper;
    }

    /**
     * Query parameters bind into LdapCriteriaDto and are validated, so a broken constraint is
     * rejected before the service is called.
     */
    @GetMapping("/groups")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get the groups of the LDAP server; a group named exactly as searched comes first",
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
    public Collection<LdapGroupUIDto> getLdapGroups(@LoggedUser final UserDetails loggedUser,
                                                    @Valid @ParameterObject final LdapCriteriaDto criteria) {
        // The mapper is handed over as a function, so the conversion to LdapGroupUIDto is chosen
        // here while the service decides when to call it.
        return adminService.getLdapGroups(loggedUser, criteria, ldapGroupMapper::toLdapGroupUIDto);
    }

    /**
     * Uses the same criteria binding as the group list, but over the stored mappings instead of
     * the LDAP server.
     */
    @GetMapping("/group-mappings")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Get the mappings of LDAP groups to roles by criteria",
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
    public Collection<LdapGroupMapUIDto> getLdapGroupMap(@LoggedUser final UserDetails loggedUser,
                                                         @Valid @ParameterObject final LdapGroupMapCriteriaDto criteria) {
        // No mapper is passed, because the service already returns LdapGroupMapUIDto.
        return adminService.getLdapGroupMap(loggedUser, criteria);
    }

    /**
     * POST creates a mapping and answers 204, not 201, with nothing in the body.
     */
    @PostMapping("/group-mappings")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Map a group of the LDAP server to a role; its members log in with that role",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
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
    public void createLdapGroupMap(@LoggedUser final UserDetails loggedUser,
                                   @Valid @RequestBody final CreateLdapGroupMapUIDto createDto) {
        // The request body is validated before this call, and the 204 answer carries no body, so
        // the client gets no id for the new mapping from this endpoint.
        adminService.createLdapGroupMap(loggedUser, createDto);
    }

    /**
     * The mapping is addressed by the UUID in the path, and only its role is given in the body.
     */
    @PutMapping("/group-mappings/{groupId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Map an LDAP group to another role",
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
                description = "LDAP group mapping not found")
        }
    )
    public void updateLdapGroupMap(@LoggedUser final UserDetails loggedUser,
                                   @PathVariable("groupId") final UUID groupId,
                                   @Valid @RequestBody final UpdateLdapGroupMapUIDto updateDto) {
        // The path segment must parse as a UUID, or Spring fails the binding before this method
        // runs.
        adminService.updateLdapGroupMap(loggedUser, groupId, updateDto);
    }

    @DeleteMapping("/group-mappings/{groupId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Delete the mapping of an LDAP group",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "LDAP group mapping not found")
        }
    )
    public void deleteLdapGroupMap(@LoggedUser final UserDetails loggedUser,
                                   @PathVariable("groupId") final UUID groupId) {
        // Only the id from the path is needed; unlike update, there is no body to validate.
        adminService.deleteLdapGroupMap(loggedUser, groupId);
    }

    @PostMapping("/group-mappings/actualize")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Bring the mappings in line with the LDAP server: a group renamed there is renamed here, "
            + "a group gone from there loses its mapping",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege")
        }
    )
    public void actualizeLdapGroups(@LoggedUser final UserDetails loggedUser) {
        // Takes no input besides the logged user: the whole set of stored mappings is compared
        // against the LDAP server in this one request.
        adminService.actualizeLdapGroups(loggedUser);
    }
}
