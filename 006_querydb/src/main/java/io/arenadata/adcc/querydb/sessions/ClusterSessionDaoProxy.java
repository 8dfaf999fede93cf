/*
 * Forwards each session operation to a ClusterSessionDao candidate through ComponentProxySupport,
 * keyed by cluster id, so callers can depend on one primary bean. When applyForCluster yields an
 * empty result, the read methods log a warning and fall back to an empty list, null or an empty
 * map. remove has no fallback, and it routes by the cluster id stored in the session itself.
 */
package io.arenadata.adcc.querydb.sessions;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.querydb.search.CriteriaDto;
import io.arenadata.common.ComponentProxySupport;
import io.arenadata.common.StorageVersionProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Repository
@Primary
@Slf4j
public class ClusterSessionDaoProxy extends ComponentProxySupport<ClusterSessionDao> implements ClusterSessionDao {
    /**
     * Hands the storage version provider and every injected ClusterSessionDao candidate to
     * ComponentProxySupport, which does the per-cluster selection.
     */
    public ClusterSessionDaoProxy(StorageVersionProvider versionProvider, Collection<ClusterSessionDao> candidates) {
        super(versionProvider, candidates);
    }

    @Override
    public Collection<ClusterSessionEntity> getSessions(int clusterId, CriteriaDto<ClusterSessionEntity> criteriaDto) {
        return applyForCluster(clusterId,
                dao -> dao.getSessions(clusterId, criteriaDto)
        ).orElseGet(() -> {
            log.warn("Can't find session dao for cluster {}", clusterId);
            return List.of();
        });
    }

    @Override
    public ClusterSessionEntity getSession(int clusterId, int sessionId) {
        return applyForCluster(clusterId,
                dao -> dao.getSession(clusterId, sessionId)
        ).orElseGet(() -> {
            log.warn("Can't find session dao for cluster {}", clusterId);
            // Callers of getSession must handle null, because that is what they get when no dao
            // serves the cluster.
            return null;
        });
    }

    @Override
    public void remove(ClusterSessionEntity session) {
        // The session must be non-null because its cluster id is read before any dao is chosen.
        // Unlike the read methods, no warning is logged if nothing runs.
        runForCluster(session.getClusterId(),
                dao -> dao.remove(session)
        );
    }

    @Override
    public Map<ClusterSessionState, Integer> countSessions(int clusterId) {
        return applyForCluster(clusterId,
                dao -> dao.countSessions(clusterId)
        ).orElseGet(() -> {
            log.warn("Can't find session dao for cluster {}", clusterId);
            return Map.of();
        });
    }
}
