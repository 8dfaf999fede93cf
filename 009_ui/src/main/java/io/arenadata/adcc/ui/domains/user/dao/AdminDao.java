/*
 * Declares data access for roles and for the mapping of LDAP groups to roles. Roles are read by
 * criteria, by id or as a name map for a batch of ids. LDAP groups are read, created, renamed,
 * re-mapped and deleted by UUID group id. Every write method carries Spring's @Transactional, so
 * it runs in a transaction when called through a Spring proxy; the reads carry no such annotation
 * here.
 */
package io.arenadata.adcc.ui.domains.user.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupWithRoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.UpdateLdapGroupMapUIDto;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.springframework.transaction.annotation.Transactional;

public interface AdminDao {

    Collection<RoleEntity> getRoles(TableCriteriaDto criteria);

    RoleEntity getRole(int roleId);

    /**
     * Keys are role ids, values their names.
     */
    Map<Integer, String> getRoleNames(Collection<Integer> roleIds);

    /**
     * Empty Optional rather than null when no group has this id.
     */
    Optional<LdapGroupEntity> getLdapGroup(UUID groupId);

    /**
     * The filtered read takes criteria plus a predicate provider, while getAllLdapGroups applies
     * no filter; both return groups joined with their RoleEntity.
     */
    Collection<LdapGroupWithRoleEntity> getLdapGroups(LdapGroupMapCriteriaDto criteria, PredicateProvider<LdapGroupWithRoleEntity> predicateProvider);

    Collection<LdapGroupWithRoleEntity> getAllLdapGroups();

    /**
     * The caller supplies the group id, name and role id together.
     */
    @Transactional
    void createLdapGroup(UUID groupId, String groupName, int roleId);

    @Transactional
    void updateLdapGroup(UUID groupId, UpdateLdapGroupMapUIDto updateLdapGroupMapUIDto);

    @Transactional
    void updateLdapGroupName(UUID groupId, String groupName);

    @Transactional
    void deleteLdapGroup(UUID groupId);

    /**
     * The groups among these ids that are mapped to a role; empty for no ids.
     */
    Collection<LdapGroupWithRoleEntity> getLdapGroupsWithRole(Collection<UUID> groupIds);
}
