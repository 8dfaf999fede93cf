/*
 * Finds and creates system users and replaces their passwords through JPA, and every password goes
 * through the injected PasswordEncoder before it reaches the database. Reads and creation go
 * through the persistence context. updatePassword runs a bulk JPQL update that bypasses that
 * context, so an entity already loaded in the same context keeps its old hash until it is
 * reloaded.
 */
package io.arenadata.adcc.ui.domains.user.dao.impl;

import io.arenadata.adcc.ui.domains.user.dao.SystemUserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.SystemUserEntity;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.Optional;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * System users of system_user, one per user name and cluster name. Passwords are stored as bcrypt
 * hashes made by the application's PasswordEncoder.
 */
@Repository
public class SystemUserDaoImpl implements SystemUserDao {

    private final EntityManager entityManager;
    private final PasswordEncoder passwordEncoder;

    @Override
    public Optional<SystemUserEntity> get(final String username, final String clusterName) {
        // getResultList with findFirst turns no match into an empty Optional instead of
        // NoResultException; if duplicate rows existed, the first row returned would win.
        return entityManager.createQuery(
                        "SELECT e FROM SystemUserEntity e WHERE e.username = :username AND e.clusterName = :clusterName",
                        SystemUserEntity.class)
                .setParameter("username", username)
                .setParameter("clusterName", clusterName)
                .getResultList()
                .stream()
                .findFirst();
    }

    @Override
    @Transactional
    public SystemUserEntity createUser(final String username, final String clusterName, final String password,
                                       final Collection<String> privileges) {
        // Encoding happens before persist, so the plain password is never set on the entity; the
        // privileges collection is copied into a new array.
        final SystemUserEntity entity = new SystemUserEntity(username, clusterName, passwordEncoder.encode(password),
                privileges.toArray(String[]::new));
        entityManager.persist(entity);
        return entity;
    }

    @Override
    @Transactional
    public boolean updatePassword(final String username, final String clusterName, final String password) {
        // The new password is encoded on every call, and true comes back only when exactly one row
        // matched the user and cluster; an unknown pair gives false.
        return 1 == entityManager.createQuery(
                        "UPDATE SystemUserEntity e SET e.password = :password WHERE e.username = :username AND e.clusterName = :clusterName")
                .setParameter("password", passwordEncoder.encode(password))
                .setParameter("username", username)
                .setParameter("clusterName", clusterName)
                .executeUpdate();
    }

    public SystemUserDaoImpl(final EntityManager entityManager, final PasswordEncoder passwordEncoder) {
        this.entityManager = entityManager;
        this.passwordEncoder = passwordEncoder;
    }
}
