/*
 * Data access for roles and LDAP group mappings. Single reads go through the EntityManager, while
 * filtered and paged lists go through CriteriaSearchExecutor with criteria built by Transformers.
 * Writes are separate transactional statements that act on the database directly. Because of that,
 * entities already loaded in the persistence context are not refreshed by them.
 */
package io.arenadata.adcc.ui.domains.user.dao.impl;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupWithRoleEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.RoleEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.UpdateLdapGroupMapUIDto;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Roles and the LDAP group to role mappings (ldap_group).
 */
@Repository
public class AdminDaoImpl implements AdminDao {

    private final EntityManager entityManager;
    private final CriteriaSearchExecutor searchExecutor;

    @Override
    public Collection<RoleEntity> getRoles(final TableCriteriaDto criteria) {
        // No predicate provider is passed, so roles are filtered only by what the criteria DTO
        // carries.
        return searchExecutor.execute(Transformers.criteriaDto(RoleEntity.class, null, criteria));
    }

    /**
     * Null when no role has this id.
     */
    @Override
    public RoleEntity getRole(final int roleId) {
        // Looked up by primary key; the persistence context may answer without a query if the role
        // is already loaded.
        return entityManager.find(RoleEntity.class, roleId);
    }

    @Override
    public Map<Integer, String> getRoleNames(final Collection<Integer> roleIds) {
        // Ids with no role are simply absent from the map. Duplicate keys cannot occur, because
        // roleId is the key of the role table.
        return entityManager.createQuery("SELECT r FROM RoleEntity r WHERE r.roleId IN :roleIds", RoleEntity.class)
                .setParameter("roleIds", roleIds)
                .getResultList().stream()
                .collect(Collectors.toMap(RoleEntity::getRoleId, RoleEntity::getRoleName));
    }

    @Override
    public Optional<LdapGroupEntity> getLdapGroup(final UUID groupId) {
        // find gives null for an unknown id, which becomes an empty Optional;
        // AuditLdapMappingAspect relies on this to skip auditing unknown mappings.
        return Optional.ofNullable(entityManager.find(LdapGroupEntity.class, groupId));
    }

    @Override
    public Collection<LdapGroupWithRoleEntity> getLdapGroups(final LdapGroupMapCriteriaDto criteria,
                                                             final PredicateProvider<LdapGroupWithRoleEntity> predicateProvider) {
        return searchExecutor.execute(Transformers.criteriaDto(LdapGroupWithRoleEntity.class, predicateProvider, criteria));
    }

    @Override
    public Collection<LdapGroupWithRoleEntity> getAllLdapGroups() {
        // Every group is returned unfiltered and unpaged, including groups whose role is null.
        return entityManager.createQuery("SELECT e FROM LdapGroupWithRoleEntity e", LdapGroupWithRoleEntity.class)
                .getResultList();
    }

    /**
     * The group keeps the id it has on the LDAP server.
     */
    @Override
    @Transactional
    public void createLdapGroup(final UUID groupId, final String groupName, final int roleId) {
        // A native insert writes the supplied id as it is, and Hibernate replaces {h-schema} with
        // the configured default schema.
        entityManager.createNativeQuery("INSERT INTO {h-schema}ldap_group (groupid, roleid, name) VALUES (:groupId, :roleId, :name)")
                .setParameter("groupId", groupId)
                .setParameter("roleId", roleId)
                .setParameter("name", groupName)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void updateLdapGroup(final UUID groupId, final UpdateLdapGroupMapUIDto updateLdapGroupMapUIDto) {
        // Only the role id is taken from the DTO; the statement text comes from the named query
        // LdapGroup.update.
        entityManager.createNamedQuery("LdapGroup.update")
                .setParameter("roleId", updateLdapGroupMapUIDto.getRoleId())
                .setParameter("groupId", groupId)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void updateLdapGroupName(final UUID groupId, final String groupName) {
        entityManager.createNamedQuery("LdapGroup.updateName")
                .setParameter("groupName", groupName)
                .setParameter("groupId", groupId)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void deleteLdapGroup(final UUID groupId) {
        // A bulk JPQL delete. An id that matches nothing affects no rows and raises no error.
        entityManager.createQuery("DELETE FROM LdapGroupEntity e WHERE e.groupId = :groupId")
                .setParameter("groupId", groupId)
                .executeUpdate();
    }

    /**
     * The mapped groups among the given ids, each with its role.
     */
    @Override
    public Collection<LdapGroupWithRoleEntity> getLdapGroupsWithRole(final Collection<UUID> groupIds) {
        // An empty id list returns early instead of running a query with an empty IN list.
        if (groupIds.isEmpty()) {
            return List.of();
        }
        // Groups whose roleId is null are left out, so only groups mapped to a role come back.
        return entityManager.createQuery(
                        "SELECT e FROM LdapGroupWithRoleEntity e WHERE e.groupId IN :groupIds AND e.roleId IS NOT NULL",
                        LdapGroupWithRoleEntity.class)
                .setParameter("groupIds", groupIds)
                .getResultList();
    }

    public AdminDaoImpl(final EntityManager entityManager, final CriteriaSearchExecutor searchExecutor) {
        this.entityManager = entityManager;
        this.searchExecutor = searchExecutor;
    }
}
