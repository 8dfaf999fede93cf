/*
 * Declares the administrative contract for managing users, roles, LDAP group mappings, the
 * security configuration and user sessions. Every method except getActiveSessionTypes takes the
 * acting UserDetails first, so an implementation receives the caller's identity with each request.
 * The generic lookups and createUser take a mapping function from UserEntity, RoleEntity or
 * LdapGroupDto. The caller therefore chooses the returned element type, and the interface fixes no
 * DTO. Target users are addressed by username string, LDAP group mappings by UUID, and single
 * sessions by session id string.
 */
package io.arenadata.adcc.ui.domains.user.service;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.arenadata.adcc.ui.domains.audit.service.dto.AuditLdapMappingDto;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.CreateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.RoleCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.SecurityConfigUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UpdateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UserCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.CreateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.UpdateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.TerminateUserSessionsDto;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Function;

import org.springframework.security.core.userdetails.UserDetails;

public interface AdminService {
    <T> Collection<T> getUsers(UserDetails user, UserCriteriaDto criteria, Function<UserEntity, T> dtoMapModel);
    <T> Collection<T> getRoles(UserDetails user, RoleCriteriaDto criteria, Function<RoleEntity, T> dtoMapModel);
    <T> T createUser(UserDetails user, CreateRequestUserDto createUserDto, Function<UserEntity, T> dtoMapModel);
    /**
     * The target user is named by username, separately from the acting user, and the requested
     * changes arrive as an UpdateRequestUserDto.
     */
    void updateUser(UserDetails user, String username, UpdateRequestUserDto updateUserDto);
    void blockUser(UserDetails user, String username);
    void unblockUser(UserDetails user, String username);
    void deleteUser(UserDetails user, String username);
    Collection<LdapGroupMapUIDto> getLdapGroupMap(UserDetails user, LdapGroupMapCriteriaDto permissionCriteriaDto);
    void createLdapGroupMap(UserDetails user, CreateLdapGroupMapUIDto assignRequestDto);
    void updateLdapGroupMap(UserDetails user, UUID groupId, UpdateLdapGroupMapUIDto updateRequestDto);
    void deleteLdapGroupMap(UserDetails user, UUID groupId);
    <T> Collection<T> getLdapGroups(UserDetails user, LdapCriteriaDto ldapCriteriaDto,
                                    Function<LdapGroupDto, T > ldapGroupDtoMapModel);
    SecurityConfigUIDto getSecurityConfig(UserDetails user);
    /**
     * Takes the same SecurityConfigUIDto type that getSecurityConfig returns, so a value read
     * there can be edited and passed back.
     */
    void setSecurityConfig(UserDetails user, SecurityConfigUIDto securityConfigDto);
    Collection<AuditLdapMappingDto> actualizeLdapGroups(UserDetails user);
    /**
     * Addresses a user's sessions by username plus a TerminateUserSessionsDto, whereas
     * terminateSession below takes one session id.
     */
    void terminateSessions(UserDetails user, String username, TerminateUserSessionsDto servicesType);

    void terminateSession(UserDetails user, String sessionId);

    /**
     * Takes only a username, with no acting user, unlike the rest of this interface.
     */
    Collection<AuthenticationUserType> getActiveSessionTypes(String username);
}
