/*
 * Provides cluster-session lookups, removal and state counts for ADB 7 storage, using JPA on
 * ClusterSessionV7Entity. Criteria searches go to the shared search executor, and single lookups
 * run a JPQL query on cluster and session ids. Counting goes to a support object built from the
 * same entity manager, so every operation shares one persistence context.
 */
package io.arenadata.adcc.querydb.v7;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.querydb.search.CriteriaDto;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.sessions.ClusterSessionDao;
import io.arenadata.adcc.querydb.sessions.ClusterSessionDaoSupport;
import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;
import io.arenadata.common.StorageVersion;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class ClusterSessionDaoV7Impl implements ClusterSessionDao {
    private final EntityManager entityManager;
    private final CriteriaSearchExecutor searchExecutor;
    private final ClusterSessionDaoSupport clusterSessionDaoSupport;

    public ClusterSessionDaoV7Impl(EntityManager entityManager, CriteriaSearchExecutor searchExecutor) {
        this.entityManager = entityManager;
        this.searchExecutor = searchExecutor;
        // The support helper is created here rather than injected, so it always works against this
        // DAO's own entity manager.
        this.clusterSessionDaoSupport = new ClusterSessionDaoSupport(entityManager);
    }

    public Set<StorageVersion> getSupportedVersions() {
        // Reports ADB 7 as the only storage version this implementation handles.
        return Set.of(StorageVersion.ADB_7);
    }

    @Override
    public Collection<ClusterSessionEntity> getSessions(int clusterId, CriteriaDto<ClusterSessionEntity> criteria) {
        // The search runs against ClusterSessionV7Entity, so the results are V7 rows returned
        // under the common ClusterSessionEntity type.
        return searchExecutor.execute(criteria, ClusterSessionV7Entity.class);
    }

    @Override
    public ClusterSessionEntity getSession(int clusterId, int sessionId) {
        String jpql = "SELECT session from ClusterSessionV7Entity session " +
                "WHERE session.clusterId = :clusterId AND session.sessionId = :sessionId";
        try {
            return entityManager.createQuery(jpql, ClusterSessionV7Entity.class)
                    .setParameter("clusterId", clusterId)
                    .setParameter("sessionId", sessionId)
                    .getSingleResult();
        } catch (NoResultException ex) {
            // A missing session returns null instead of raising an exception, so callers must
            // check for null.
            return null;
        }
    }

    @Override
    public void remove(ClusterSessionEntity session) {
        // Only ClusterSessionV7Entity instances are removed; a session of any other type is
        // ignored without error.
        if (session instanceof ClusterSessionV7Entity e) {
            entityManager.remove(e);
        }
    }

    @Override
    public Map<ClusterSessionState, Integer> countSessions(int clusterId) {
        return clusterSessionDaoSupport.countSessions(clusterId);
    }
}
