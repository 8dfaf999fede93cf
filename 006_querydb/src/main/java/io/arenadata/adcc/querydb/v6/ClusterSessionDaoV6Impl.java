/*
 * Provides JPA read and delete access to session rows for storage version ADB_6. Every operation
 * uses ClusterSessionV6Entity. Searches go through the shared criteria executor, single lookups go
 * through a JPQL query on the injected EntityManager, and state counts are delegated to a support
 * object built on that same EntityManager.
 */
package io.arenadata.adcc.querydb.v6;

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
public class ClusterSessionDaoV6Impl implements ClusterSessionDao {
    private final EntityManager entityManager;
    private final CriteriaSearchExecutor searchExecutor;
    private final ClusterSessionDaoSupport clusterSessionDaoSupport;

    public ClusterSessionDaoV6Impl(EntityManager entityManager,
                                   CriteriaSearchExecutor searchExecutor) {
        this.entityManager = entityManager;
        this.searchExecutor = searchExecutor;
        // Built here rather than injected, so the support object shares this repository's
        // EntityManager.
        clusterSessionDaoSupport = new ClusterSessionDaoSupport(entityManager);
    }

    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_6);
    }

    @Override
    public Collection<ClusterSessionEntity> getSessions(int clusterId, CriteriaDto<ClusterSessionEntity> criteriaDto) {
        // The executor applies the criteria to the V6 entity type, so the results carry the
        // V6-specific waiting fields.
        return searchExecutor.execute(criteriaDto, ClusterSessionV6Entity.class);
    }

    /**
     * Looks up one session by its cluster and session id. It returns null rather than throwing
     * when no row matches.
     */
    @Override
    public ClusterSessionEntity getSession(int clusterId, int sessionId) {
        String query = "SELECT session from ClusterSessionV6Entity session " +
                "WHERE session.clusterId = :clusterId AND session.sessionId = :sessionId";
        try {
            return entityManager
                    .createQuery(query, ClusterSessionV6Entity.class)
                    .setParameter("clusterId", clusterId)
                    .setParameter("sessionId", sessionId)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public void remove(ClusterSessionEntity session) {
        // Removes only V6 entities; a session of any other subclass is left untouched and nothing
        // is reported.
        if(session instanceof ClusterSessionV6Entity) {
            entityManager.remove(session);
        }
    }

    @Override
    public Map<ClusterSessionState, Integer> countSessions(int clusterId) {
        return clusterSessionDaoSupport.countSessions(clusterId);
    }
}
