/*
 * Reads and changes local users through JPA, mostly through named queries of UserEntity that
 * receive plain passwords and timestamps from here. Lookups by name use entity find or result
 * lists. Every change is a bulk update or delete in its own transaction, and most changes report
 * success as exactly one affected row. The timestamps for password, status and unblock changes all
 * come from now(), which reads the shared SYSTEM_CLOCK.
 */
package io.arenadata.adcc.ui.domains.user.dao.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuthUserEntity;
import io.arenadata.adcc.ui.domains.user.dao.UserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.UpdateRequestUserDto;

import jakarta.persistence.EntityManager;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Local users of the user table. Passwords are hashed by the database (named queries of
 * UserEntity), the check runs there too (User.getAuth).
 */
@Repository
public class UserDaoImpl implements UserDao {

    private final EntityManager entityManager;
    /**
     * Runs the criteria search that getUsers builds from the table criteria and the predicate
     * provider.
     */
    private final CriteriaSearchExecutor searchExecutor;

    @Override
    public Optional<UserEntity> get(final String userName) {
        // A null name short-circuits to an empty Optional without a query, and find returning null
        // for an unknown name also maps to empty.
        return Optional.ofNullable(userName).map(name -> entityManager.find(UserEntity.class, name));
    }

    @Override
    public Collection<UserEntity> getUsers(final TableCriteriaDto criteria, final PredicateProvider<UserEntity> predicateProvider) {
        // Transformers combines the entity class, the caller's predicate provider and the table
        // criteria into one search that the executor runs.
        return searchExecutor.execute(Transformers.criteriaDto(UserEntity.class, predicateProvider, criteria));
    }

    /**
     * Users whose role has one of the given role names.
     */
    @Override
    public Collection<UserEntity> getUsersByRoleList(final Set<String> roles) {
        // The subquery turns role names into ids first, so a name that matches no role contributes
        // nothing, and users with none of the roles are left out.
        return entityManager.createQuery(
                        "SELECT u FROM UserEntity u WHERE u.roleId IN (SELECT r.roleId FROM RoleEntity r WHERE r.roleName IN :roles)",
                        UserEntity.class)
                .setParameter("roles", roles)
                .getResultList();
    }

    /**
     * The user with a flag telling whether the password matches; empty for an unknown user.
     */
    @Override
    public Optional<AuthUserEntity> getAuthEntity(final String userName, final String password) {
        // The password goes to the query as given; taking the first row of the result list makes
        // an unknown user an empty Optional instead of an exception.
        return entityManager.createNamedQuery("User.getAuth", AuthUserEntity.class)
                .setParameter("username", userName)
                .setParameter("password", password)
                .getResultList()
                .stream()
                .findFirst();
    }

    @Override
    @Transactional
    public UserEntity createUser(final String username, final String decodedPassword, final int role) {
        // The named query returns the new row, so getSingleResult yields the created entity; the
        // password is passed exactly as received, and a query that returned no row would throw
        // NoResultException.
        return (UserEntity) entityManager.createNamedQuery("User.create")
                .setParameter("roleId", role)
                .setParameter("username", username)
                .setParameter("password", decodedPassword)
                .getSingleResult();
    }

    /**
     * Changes the role (kept when the request has none) and, when the request has a password, the
     * password. A password set by someone else must be changed by the user at the next login.
     */
    @Override
    @Transactional
    public void updateUser(final UserDetails user, final String username, final UpdateRequestUserDto updRequestUserDto) {
        // Loading the user first rejects an unknown name with IllegalArgumentException, and it
        // also supplies the current role for the fallback below.
        final UserEntity entity = get(username).orElseThrow(() -> new IllegalArgumentException(
                String.format("User with username = '%s' doesn't exist", username)));
        final Integer roleId = Optional.ofNullable(updRequestUserDto.getRoleId()).orElse(entity.getRoleId());
        // A blank password such as "  " counts as none, so only the role is updated.
        if (StringUtils.isNotBlank(updRequestUserDto.getPassword())) {
            entityManager.createNamedQuery("User.updateWithPassword")
                    .setParameter("roleId", roleId)
                    .setParameter("password", updRequestUserDto.getPassword())
                    .setParameter("pwd_change_date", now())
                    .setParameter("need_pwd_change", !username.equals(user.getUsername()))
                    .setParameter("username", username)
                    .executeUpdate();
        } else {
            entityManager.createNamedQuery("User.update")
                    .setParameter("roleId", roleId)
                    .setParameter("username", username)
                    .executeUpdate();
        }
    }

    @Override
    @Transactional
    public boolean updatePassword(final String username, final String password) {
        // Stamps the change date but passes no need-change value, unlike updateUser; false means
        // no row had that name.
        return 1 == entityManager.createNamedQuery("User.updatePassword")
                .setParameter("password", password)
                .setParameter("pwd_change_date", now())
                .setParameter("username", username)
                .executeUpdate();
    }

    @Override
    @Transactional
    public boolean updateStatus(final String userName, final UserStatus status) {
        // The status is stored by its enum name, with the change time stamped alongside; false
        // means no row had that name.
        return 1 == entityManager.createNamedQuery("User.updateStatus")
                .setParameter("status", status.name())
                .setParameter("status_change_date", now())
                .setParameter("username", userName)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void incrAttempts(final String login) {
        // No count is returned, so an unknown login passes silently.
        entityManager.createNamedQuery("User.incrAttempts")
                .setParameter("username", login)
                .executeUpdate();
    }

    @Override
    @Transactional
    public boolean resetAttempts(final String login) {
        // Returns whether exactly one user's attempts were reset, so false points to an unknown
        // login.
        return 1 == entityManager.createNamedQuery("User.resetAttempts")
                .setParameter("username", login)
                .executeUpdate();
    }

    @Override
    @Transactional
    public boolean unblockUser(final String userName) {
        // Always sets ACTIVE, whatever the previous status was, and stamps the status change time
        // the same way updateStatus does.
        return 1 == entityManager.createNamedQuery("User.unblockUser")
                .setParameter("status", UserStatus.ACTIVE.name())
                .setParameter("status_change_date", now())
                .setParameter("username", userName)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void deleteUser(final String userName) {
        // A bulk delete: an unknown name deletes nothing and raises no error, and an entity
        // already loaded in the persistence context stays there.
        entityManager.createQuery("DELETE FROM UserEntity u WHERE u.username = :username")
                .setParameter("username", userName)
                .executeUpdate();
    }

    private static Timestamp now() {
        // LocalDateTime.now on SYSTEM_CLOCK gives wall time in that clock's zone, and
        // Timestamp.valueOf then reads that wall time in the JVM default zone.
        return Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK));
    }

    public UserDaoImpl(final EntityManager entityManager, final CriteriaSearchExecutor searchExecutor) {
        this.entityManager = entityManager;
        this.searchExecutor = searchExecutor;
    }
}
