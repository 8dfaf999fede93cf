/*
 * Reads and rewrites the single security-settings row through JPA. get fetches the row. set calls
 * get again to learn the row's type, then runs the named update with that type as the key. Both
 * methods need the row to exist, and neither of them creates it.
 */
package io.arenadata.adcc.ui.domains.user.dao.impl;

import io.arenadata.adcc.ui.domains.user.dao.SecurityConfigDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.SecurityConfEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.SecurityConfigUIDto;

import jakarta.persistence.EntityManager;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * security_conf holds one row; get reads it, set overwrites its values.
 */
@Repository
public class SecurityConfigDaoImpl implements SecurityConfigDao {

    private final EntityManager entityManager;

    /**
     * Throws NoResultException when the table is empty.
     */
    @Override
    public SecurityConfEntity get() {
        // Ordering by type and keeping one result picks the row with the lowest type, so a second
        // row is ignored instead of raising NonUniqueResultException.
        return entityManager.createQuery("SELECT e FROM SecurityConfEntity e ORDER BY e.type", SecurityConfEntity.class)
                .setMaxResults(1)
                .getSingleResult();
    }

    /**
     * True when the row was updated.
     */
    @Override
    @Transactional
    public boolean set(final SecurityConfigUIDto securityConfigUIDto) {
        // get() runs first inside this transaction, so an empty table throws NoResultException
        // here instead of returning false; true needs exactly one updated row.
        return 1 == entityManager.createNamedQuery("SecutityConfig.update")
                .setParameter("minPwdLen", securityConfigUIDto.getMinPwdLen())
                .setParameter("maxPwdLen", securityConfigUIDto.getMaxPwdLen())
                .setParameter("userBlockTimeMin", securityConfigUIDto.getUserBlockTimeMin())
                .setParameter("attemptsLimit", securityConfigUIDto.getAttemptsLimit())
                .setParameter("blockOption", securityConfigUIDto.getBlockOption())
                .setParameter("userSessionTimeoutMin", securityConfigUIDto.getUserSessionTimeoutMin())
                .setParameter("type", get().getType())
                .executeUpdate();
    }

    public SecurityConfigDaoImpl(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
