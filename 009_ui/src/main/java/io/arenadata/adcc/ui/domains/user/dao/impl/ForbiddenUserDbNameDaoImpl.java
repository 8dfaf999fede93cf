/*
 * Reads and replaces the forbidden database rows. The paged user list is built as a JPQL string
 * with an optional name filter and a sort direction. The per-user and per-cluster methods use
 * fixed queries. Saving a user's lists is done as delete then persist in one transaction.
 */
package io.arenadata.adcc.ui.domains.user.dao.impl;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.ui.domains.user.dao.ForbiddenUserDbNameDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUserDbNameEntity;
import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUsernameEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ForbiddenUserDbCriteriaDto;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * forbidden_user_db_name: per user and cluster, the databases the user may not see.
 */
@Repository
public class ForbiddenUserDbNameDaoImpl implements ForbiddenUserDbNameDao {

    private final EntityManager entityManager;

    /**
     * One entity per user, filtered by part of the name (case-insensitive), sorted by name and
     * paged.
     */
    @Override
    public Collection<ForbiddenUsernameEntity> query(final ForbiddenUserDbCriteriaDto criteria) {
        // A null or blank filter leaves out the WHERE clause entirely, so every user is listed.
        final Optional<String> user = Optional.ofNullable(criteria.getAdvancedUser()).filter(value -> !value.isBlank());
        // The direction is concatenated into the JPQL, so only these two literals can reach it.
        // Any value other than DESC, including null, becomes ASC.
        final String direction = "DESC".equalsIgnoreCase(criteria.getSortDirection()) ? "DESC" : "ASC";
        // The Java literal yields a single backslash in the JPQL, which is declared as the LIKE
        // escape character.
        final TypedQuery<ForbiddenUsernameEntity> query = entityManager.createQuery(
                "SELECT DISTINCT e FROM ForbiddenUsernameEntity e"
                        + user.map(value -> " WHERE lower(e.username) LIKE :username ESCAPE '\\'").orElse("")
                        + " ORDER BY e.username " + direction,
                ForbiddenUsernameEntity.class);
        // The parameter is bound only when the WHERE clause was added. JPA rejects binding a
        // parameter the query does not declare.
        user.ifPresent(value -> query.setParameter("username", SqlLikePatternUtil.toLikePattern(value)));
        // A null offset or limit leaves that side of the paging off, so with both null every
        // matching user is returned from the start.
        Optional.ofNullable(criteria.getOffset()).ifPresent(query::setFirstResult);
        Optional.ofNullable(criteria.getLimit()).ifPresent(query::setMaxResults);
        return query.getResultList();
    }

    @Override
    public Collection<ForbiddenUserDbNameEntity> getAll() {
        return entityManager.createQuery("SELECT e FROM ForbiddenUserDbNameEntity e", ForbiddenUserDbNameEntity.class)
                .getResultList();
    }

    @Override
    public Collection<ForbiddenUserDbNameEntity> getByUsername(final String username) {
        // Ordered by cluster id, so a user's rows come back in a stable order.
        return entityManager.createQuery(
                        "SELECT e FROM ForbiddenUserDbNameEntity e WHERE e.username = :username ORDER BY e.clusterId",
                        ForbiddenUserDbNameEntity.class)
                .setParameter("username", username)
                .getResultList();
    }

    @Override
    public long getCountByClusterId(final int clusterId) {
        // The count lets callers find out whether any user has restrictions on the cluster before
        // deleteByClusterId removes them.
        return entityManager.createQuery(
                        "SELECT count(e) FROM ForbiddenUserDbNameEntity e WHERE e.clusterId = :clusterId", Long.class)
                .setParameter("clusterId", clusterId)
                .getSingleResult();
    }

    /**
     * Replaces what is stored for the user by the given clusters and databases.
     */
    @Override
    @Transactional
    public void save(final String username, final Map<Integer, Set<String>> clusters) {
        // delete is called on this instance, so it runs inside save's transaction. Clearing first
        // means that persisting a cluster id the user already had does not clash with the old row.
        // Example: rows for clusters 1 and 2 with the map {2: {x}} leave one row, cluster 2 with
        // database x. An empty map leaves the user with no rows.
        delete(username);
        clusters.forEach((clusterId, databases) -> entityManager.persist(
                new ForbiddenUserDbNameEntity(username, clusterId, databases.toArray(String[]::new))));
    }

    @Override
    @Transactional
    public void delete(final String username) {
        entityManager.createQuery("DELETE FROM ForbiddenUserDbNameEntity e WHERE e.username = :username")
                .setParameter("username", username)
                .executeUpdate();
    }

    @Override
    @Transactional
    public void deleteByClusterId(final int clusterId) {
        // Removes every user's rows for one cluster; users with other clusters keep those rows.
        entityManager.createQuery("DELETE FROM ForbiddenUserDbNameEntity e WHERE e.clusterId = :clusterId")
                .setParameter("clusterId", clusterId)
                .executeUpdate();
    }

    public ForbiddenUserDbNameDaoImpl(final EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
