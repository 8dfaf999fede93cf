/*
 * Runs every administration operation by first checking the caller's authority and then delegating
 * to the user, admin and security-settings DAOs, the LDAP service or the session service. Generic
 * read methods take a mapping function, so callers choose the returned type, and results come back
 * as unmodifiable lists. Changes to an existing user or LDAP mapping look the target up first and
 * fail with ResourceNotFoundException when it is absent. Creating a mapping copies the group name
 * from LDAP, and actualization renames or deletes stored mappings to match the directory. Security
 * settings are written to the DAO first and then pushed into the in-memory holder.
 */
package io.arenadata.adcc.ui.domains.user.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.service.dto.SecurityConfigHolder;
import io.arenadata.adcc.ui.common.utils.ControllerValidationUtils;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.service.dto.AuditLdapMappingDto;
import io.arenadata.adcc.ui.domains.user.comparator.LdapGroupComparator;
import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.SecurityConfigDao;
import io.arenadata.adcc.ui.domains.user.dao.UserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupWithRoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.SecurityConfEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.mapper.LdapGroupMapper;
import io.arenadata.adcc.ui.domains.user.mapper.SecurityConfigMapper;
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
import io.arenadata.adcc.ui.domains.user.service.AdminService;
import io.arenadata.adcc.ui.domains.user.service.LdapService;
import io.arenadata.adcc.ui.domains.user.service.UserSessionService;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

/**
 * Administration of local users, roles, LDAP group mappings, the security settings and user
 * sessions. Each method checks the acting user's authority first: MANAGE_USERS for users, roles
 * and LDAP mappings, MANAGE_SETTINGS for the security settings, MANAGE_USER_SESSIONS for sessions.
 */
@Service
public class AdminServiceImpl implements AdminService {
    /**
     * Authority names passed to ControllerValidationUtils.checkRights; they carry the ROLE_ prefix
     * that Spring Security uses for role authorities.
     */
    private static final String MANAGE_USERS = "ROLE_MANAGE_USERS";
    private static final String MANAGE_SETTINGS = "ROLE_MANAGE_SETTINGS";
    private static final String MANAGE_USER_SESSIONS = "ROLE_MANAGE_USER_SESSIONS";

    private final UserDao userDao;
    private final AdminDao adminDao;
    private final SecurityConfigDao securityConfigDao;
    private final SecurityConfigMapper securityConfigMapper;
    /**
     * Shared in-memory copy of the security settings. setSecurityConfig replaces its value only
     * after a successful DAO write.
     */
    private final SecurityConfigHolder securityConfigHolder;
    private final LdapService ldapService;
    private final LdapGroupMapper ldapGroupMapper;
    private final UserSessionService userSessionService;
    /**
     * These factories turn criteria DTOs into query predicates, which are passed to the DAOs
     * together with the criteria themselves.
     */
    private final CriteriaPredicateFactory<UserCriteriaDto, UserEntity> userPredicateFactory;
    private final CriteriaPredicateFactory<LdapGroupMapCriteriaDto, LdapGroupWithRoleEntity> ldapGroupMapPredicateFactory;

    /**
     * Builds the predicate from the criteria, lets the DAO fetch the matching users, then maps
     * each entity with the caller's function. The rights check runs first, so an unauthorized call
     * reads no data.
     */
    @Override
    public <T> Collection<T> getUsers(final UserDetails user, final UserCriteriaDto criteria,
                                      final Function<UserEntity, T> dtoMapModel) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        return userDao.getUsers(criteria, userPredicateFactory.create(criteria)).stream()
                .map(dtoMapModel)
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Unlike users, roles are filtered by the DAO from the raw criteria, with no predicate factory
     * involved.
     */
    @Override
    public <T> Collection<T> getRoles(final UserDetails user, final RoleCriteriaDto criteria,
                                      final Function<RoleEntity, T> dtoMapModel) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        return adminDao.getRoles(criteria).stream()
                .map(dtoMapModel)
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Returns the entity created by the DAO, mapped by the caller's function. No existence check
     * happens here, so any duplicate-username handling rests with the DAO.
     */
    @Override
    public <T> T createUser(final UserDetails user, final CreateRequestUserDto createUserDto,
                            final Function<UserEntity, T> dtoMapModel) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        return dtoMapModel.apply(userDao.createUser(createUserDto.getUsername(), createUserDto.getPassword(),
                createUserDto.getRoleId()));
    }

    /**
     * The acting user goes to the DAO along with the target username and the changes.
     */
    @Override
    public void updateUser(final UserDetails user, final String username, final UpdateRequestUserDto updateUserDto) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        // Called only for its exception: an unknown username stops here with
        // ResourceNotFoundException before the DAO is touched, and the returned entity is
        // discarded.
        getUser(username);
        userDao.updateUser(user, username, updateUserDto);
    }

    @Override
    public void blockUser(final UserDetails user, final String username) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        getUser(username);
        // Blocking is a plain status change to BLOCKED, while unblocking goes through its own DAO
        // call.
        userDao.updateStatus(username, UserStatus.BLOCKED);
    }

    @Override
    public void unblockUser(final UserDetails user, final String username) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        getUser(username);
        userDao.unblockUser(username);
    }

    @Override
    public void deleteUser(final UserDetails user, final String username) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        getUser(username);
        userDao.deleteUser(username);
    }

    /**
     * Reads the stored mappings through the admin DAO, not from LDAP, filtered by the predicate
     * built from the criteria, and converts each one with the LDAP group mapper.
     */
    @Override
    public Collection<LdapGroupMapUIDto> getLdapGroupMap(final UserDetails user, final LdapGroupMapCriteriaDto criteria) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        return adminDao.getLdapGroups(criteria, ldapGroupMapPredicateFactory.create(criteria)).stream()
                .map(ldapGroupMapper::toLdapGroupMapUIDto)
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * The mapping takes the group's name as the LDAP server has it.
     */
    @Override
    public void createLdapGroupMap(final UserDetails user, final CreateLdapGroupMapUIDto assignRequestDto) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        // Asks the LDAP server for the group by id only. If several groups come back, the first
        // name wins; if none come back, ResourceNotFoundException is thrown before anything is
        // stored.
        final String groupName = ldapService.getGroups(LdapCriteriaDto.builder().groupId(assignRequestDto.getGroupId()).build())
                .stream()
                .map(LdapGroupDto::getGroupName)
                .findFirst()
                .orElseThrow(() -> new ResourceNotFoundException(
                        String.format("LDAP group with id %s not found", assignRequestDto.getGroupId())));
        // The id string is parsed into a UUID only after the LDAP lookup succeeded; the role id is
        // passed from the request unchanged.
        adminDao.createLdapGroup(UUID.fromString(assignRequestDto.getGroupId()), groupName, assignRequestDto.getRoleId());
    }

    @Override
    public void updateLdapGroupMap(final UserDetails user, final UUID groupId, final UpdateLdapGroupMapUIDto updateRequestDto) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        // Existence guard, so a missing mapping gives ResourceNotFoundException instead of
        // reaching the DAO update.
        getLdapGroup(groupId);
        adminDao.updateLdapGroup(groupId, updateRequestDto);
    }

    @Override
    public void deleteLdapGroupMap(final UserDetails user, final UUID groupId) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        // Same guard before deletion; it checks stored mappings only and does not consult LDAP.
        getLdapGroup(groupId);
        adminDao.deleteLdapGroup(groupId);
    }

    /**
     * Groups found by name come sorted by name, with a group named exactly as searched first.
     */
    @Override
    public <T> Collection<T> getLdapGroups(final UserDetails user, final LdapCriteriaDto ldapCriteriaDto,
                                           final Function<LdapGroupDto, T> ldapGroupDtoMapModel) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        // The comparator receives the searched name, which is null when the search was by id only.
        return ldapService.getGroups(ldapCriteriaDto).stream()
                .sorted(new LdapGroupComparator(ldapCriteriaDto.getGroupName()))
                .map(ldapGroupDtoMapModel)
                .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public SecurityConfigUIDto getSecurityConfig(final UserDetails user) {
        ControllerValidationUtils.checkRights(user, MANAGE_SETTINGS);
        // Reads the settings from the DAO rather than from the in-memory holder, and copies six of
        // the entity's values into the UI DTO.
        final SecurityConfEntity entity = securityConfigDao.get();
        return new SecurityConfigUIDto(entity.getMinPwdLen(), entity.getMaxPwdLen(), entity.getUserBlockTimeMin(),
                entity.getAttemptsLimit(), entity.getBlockOption(), entity.getUserSessionTimeoutMin());
    }

    /**
     * The new settings apply at once: the holder read by new sessions is replaced too.
     */
    @Override
    public void setSecurityConfig(final UserDetails user, final SecurityConfigUIDto securityConfigDto) {
        ControllerValidationUtils.checkRights(user, MANAGE_SETTINGS);
        // On false an IllegalStateException is thrown, leaving the in-memory settings as they
        // were.
        if (!securityConfigDao.set(securityConfigDto)) {
            throw new IllegalStateException("Can't change the security settings");
        }
        // Keeps the type currently in the holder, since the UI DTO carries no type; the mapper
        // combines that type with the new values.
        securityConfigHolder.set(securityConfigMapper.toSecurityConfigDto(securityConfigHolder.get().getType(), securityConfigDto));
    }

    /**
     * Brings the mappings in line with the LDAP server: a group renamed there is renamed here, a
     * group gone from there loses its mapping. Returns one entry per change.
     */
    @Override
    public Collection<AuditLdapMappingDto> actualizeLdapGroups(final UserDetails user) {
        ControllerValidationUtils.checkRights(user, MANAGE_USERS);
        // Fetches every LDAP group with empty criteria and indexes the names by id. If two entries
        // share an id, the first name is kept, which keeps toMap from throwing on the duplicate
        // key.
        final Map<UUID, String> ldapGroups = ldapService.getGroups(LdapCriteriaDto.builder().build()).stream()
                .collect(Collectors.toMap(LdapGroupDto::getGroupId, LdapGroupDto::getGroupName, (first, second) -> first));
        final List<AuditLdapMappingDto> changes = new ArrayList<>();
        // Walks every stored mapping. An id unknown to LDAP deletes the mapping, a differing name
        // renames it, and an equal name causes no write and adds no entry.
        adminDao.getAllLdapGroups().forEach(group -> {
            final String ldapName = ldapGroups.get(group.getGroupId());
            if (ldapName == null) {
                adminDao.deleteLdapGroup(group.getGroupId());
                // A delete entry records the old name with null as the new value. A rename entry
                // records both names: for example, a group renamed on the server from dev to
                // developers gives a diff from dev to developers.
                changes.add(new AuditLdapMappingDto(group.getGroupId().toString(), AuditObjectOperation.LDAP_MAPPING_DELETE,
                        new AuditDiffDto(AuditOperationFields.LDAP_GROUP_NAME, group.getGroupName(), null)));
            } else if (!ldapName.equals(group.getGroupName())) {
                adminDao.updateLdapGroupName(group.getGroupId(), ldapName);
                changes.add(new AuditLdapMappingDto(group.getGroupId().toString(), AuditObjectOperation.LDAP_MAPPING_ACTUALIZE,
                        new AuditDiffDto(AuditOperationFields.LDAP_GROUP_NAME, group.getGroupName(), ldapName)));
            }
        });
        // Returns a mutable list that is empty when nothing changed; this method writes no audit
        // itself, it only hands the entries to the caller.
        return changes;
    }

    /**
     * Without types in the request every session of the user is closed.
     */
    @Override
    public void terminateSessions(final UserDetails user, final String username, final TerminateUserSessionsDto servicesType) {
        ControllerValidationUtils.checkRights(user, MANAGE_USER_SESSIONS);
        // A null body, a null type list and an empty type list all fall back to every
        // AuthenticationUserType value; the typed map only widens the list to Collection.
        final Collection<AuthenticationUserType> authTypes = Optional.ofNullable(servicesType)
                .map(TerminateUserSessionsDto::getAuthenticationTypes)
                .filter(types -> !types.isEmpty())
                .<Collection<AuthenticationUserType>>map(types -> types)
                .orElseGet(() -> Arrays.asList(AuthenticationUserType.values()));
        // Fails when the user has no session of any requested type. For example, asking for AD
        // while the user has only LOCAL sessions throws here, and nothing is closed.
        if (userSessionService.getUserAuthTypes(username).stream().noneMatch(authTypes::contains)) {
            throw new ResourceNotFoundException(String.format("Active sessions of user %s not found", username));
        }
        userSessionService.closeAllSessionsByAuthTypes(username, authTypes);
    }

    @Override
    public void terminateSession(final UserDetails user, final String sessionId) {
        ControllerValidationUtils.checkRights(user, MANAGE_USER_SESSIONS);
        // Needs no username: any live session id can be closed. In UserSessionServiceImpl an
        // unknown or expired id raises ResourceNotFoundException.
        userSessionService.closeSession(sessionId);
    }

    /**
     * The types of the given user's active sessions.
     */
    @Override
    public Collection<AuthenticationUserType> getActiveSessionTypes(final String username) {
        // Unlike the other public methods, this one performs no rights check.
        return userSessionService.getUserAuthTypes(username);
    }

    /**
     * Throws ResourceNotFoundException naming the user when the DAO finds no entity; the callers
     * above use it purely as an existence guard.
     */
    private UserEntity getUser(final String username) {
        return userDao.get(username)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("User %s not found", username)));
    }

    /**
     * Existence guard for stored mappings; it discards the entity it finds.
     */
    private void getLdapGroup(final UUID groupId) {
        adminDao.getLdapGroup(groupId)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("LDAP group mapping %s not found", groupId)));
    }

    /**
     * All collaborators are injected through this single constructor.
     */
    public AdminServiceImpl(final UserDao userDao,
                            final AdminDao adminDao,
                            final SecurityConfigDao securityConfigDao,
                            final SecurityConfigMapper securityConfigMapper,
                            final SecurityConfigHolder securityConfigHolder,
                            final LdapService ldapService,
                            final LdapGroupMapper ldapGroupMapper,
                            final UserSessionService userSessionService,
                            final CriteriaPredicateFactory<UserCriteriaDto, UserEntity> userPredicateFactory,
                            final CriteriaPredicateFactory<LdapGroupMapCriteriaDto, LdapGroupWithRoleEntity> ldapGroupMapPredicateFactory) {
        this.userDao = userDao;
        this.adminDao = adminDao;
        this.securityConfigDao = securityConfigDao;
        this.securityConfigMapper = securityConfigMapper;
        this.securityConfigHolder = securityConfigHolder;
        this.ldapService = ldapService;
        this.ldapGroupMapper = ldapGroupMapper;
        this.userSessionService = userSessionService;
        this.userPredicateFactory = userPredicateFactory;
        this.ldapGroupMapPredicateFactory = ldapGroupMapPredicateFactory;
    }
}
