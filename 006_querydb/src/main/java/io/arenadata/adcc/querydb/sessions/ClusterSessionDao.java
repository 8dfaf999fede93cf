/*
 * Declares the cluster session operations: listing a cluster's sessions by search criteria,
 * fetching one session by id, removing a session, and counting a cluster's sessions per state.
 */
package io.arenadata.adcc.querydb.sessions;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.querydb.search.CriteriaDto;
import io.arenadata.common.StorageVersionDependent;

import java.util.Collection;
import java.util.Map;

public interface ClusterSessionDao extends StorageVersionDependent {
    Collection<ClusterSessionEntity> getSessions(int clusterId, CriteriaDto<ClusterSessionEntity> criteriaDto);
    ClusterSessionEntity getSession(int clusterId, int sessionId);
    void remove(ClusterSessionEntity session);
    Map<ClusterSessionState, Integer> countSessions(int clusterId);
}
