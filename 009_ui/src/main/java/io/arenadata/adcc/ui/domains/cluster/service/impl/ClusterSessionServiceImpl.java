/*
 * Backs the session monitor of one cluster at a time, with each call keyed by cluster id. Listing
 * and counting read only the stored snapshots through ClusterSessionDao, and the last query id
 * comes from QueryDao. terminate is the one call that changes state: it touches both the live
 * cluster through AdbSessionDao and the stored snapshot. The cluster's connection details come
 * from ClusterService.
 */
package io.arenadata.adcc.ui.domains.cluster.service.impl;

import io.arenadata.adcc.adb.sessions.AdbSessionDao;
import io.arenadata.adcc.adb.sessions.SessionWithSessionLockEntity;
import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.querydb.sessions.ClusterSessionDao;
import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.utils.ControllerValidationUtils;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.cluster.factory.dto.ClusterSessionPredicateWrapper;
import io.arenadata.adcc.ui.domains.cluster.mapper.ClusterSessionMapper;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionCountersDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionsUiDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterSessionService;
import io.arenadata.adcc.ui.domains.query.dao.QueryDao;
import io.arenadata.adcc.ui.security.Authorities;

import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sessions are read from the snapshots the session-monitoring job stores per cluster; terminating
 * one kills its processes on the cluster and drops its snapshot.
 */
@Service
@RequiredArgsConstructor
public class ClusterSessionServiceImpl implements ClusterSessionService {

    private final ClusterSessionDao clusterSessionDao;
    private final CriteriaPredicateFactory<ClusterSessionPredicateWrapper, ClusterSessionEntity> predicateFactory;
    private final ClusterSessionMapper clusterSessionMapper;
    private final AdbSessionDao adbSessionDao;
    private final ClusterService clusterService;
    private final QueryDao queryDao;

    @Override
    public ClusterSessionsUiDto getSessions(final UserDetails user,
                                            final ClusterSessionMonitorCriteriaDto criteria,
                                            final int clusterId) {
        // The cluster id goes both into the predicate wrapper and to the DAO call.
        // Transformers.criteriaDto combines the predicate with the criteria for
        // ClusterSessionEntity, and each returned entity is mapped to a ClusterSessionDto in the
        // DAO's order. The resulting list is unmodifiable.
        return new ClusterSessionsUiDto(clusterSessionDao.getSessions(clusterId,
                        Transformers.criteriaDto(ClusterSessionEntity.class,
                                predicateFactory.create(new ClusterSessionPredicateWrapper(clusterId, criteria)),
                                criteria))
                .stream()
                .map(clusterSessionMapper::toClusterSessionDto)
                .toList());
    }

    @Override
    public ClusterSessionCountersDto countSessions(final UserDetails user, final int clusterId) {
        // States the DAO did not count are absent from the map and read as 0. Example: {ACTIVE=3}
        // gives 3 active, 0 idle and 0 idle in transaction, in that constructor order.
        final Map<ClusterSessionState, Integer> counters = clusterSessionDao.countSessions(clusterId);
        return new ClusterSessionCountersDto(
                counters.getOrDefault(ClusterSessionState.ACTIVE, 0),
                counters.getOrDefault(ClusterSessionState.IDLE, 0),
                counters.getOrDefault(ClusterSessionState.IDLE_IN_TRANSACTION, 0));
    }

    /**
     * The route has no role annotation, so MANAGE_SETTINGS is checked here. The processes of the
     * session are read from the cluster, leaving out the monitoring user's own.
     */
    @Override
    @Transactional
    public void terminate(final UserDetails user, final int clusterId, final int sessionId) {
        // Checked first, so a caller without the right causes no reads and no terminations.
        ControllerValidationUtils.checkRights(user, Authorities.MANAGE_SETTINGS);
        final String monitoringUser = clusterService.getById(clusterId).getConnectionDto().getUsername();
        // Looked up before anything on the cluster is touched, so an unknown session ends in
        // ResourceNotFoundException with no process killed and nothing removed.
        final ClusterSessionEntity session = Optional.ofNullable(clusterSessionDao.getSession(clusterId, sessionId))
                .orElseThrow(() -> new ResourceNotFoundException(
                        "Session %d of cluster %d doesn't exist".formatted(sessionId, clusterId)));
        // Keeps only processes whose session id equals the requested one; distinct drops repeated
        // pids so each is passed once. The array is empty when the cluster reports no process for
        // the session.
        final Integer[] pids = adbSessionDao.getSessions(clusterId, monitoringUser).stream()
                .map(SessionWithSessionLockEntity::getSessionEntity)
                .filter(entity -> entity.getSessId() == sessionId)
                .map(entity -> entity.getPid())
                .distinct()
                .toArray(Integer[]::new);
        // Processes are ended before the snapshot is removed: if terminateSession throws, remove
        // never runs and the session stays listed.
        adbSessionDao.terminateSession(clusterId, sessionId, pids);
        clusterSessionDao.remove(session);
    }

    @Override
    public long getLastQueryId(final int clusterId, final int sessionId) {
        // An empty Optional from the DAO becomes ResourceNotFoundException, so the method never
        // returns a placeholder id.
        return queryDao.getLastIdBySession(clusterId, sessionId)
                .orElseThrow(() -> new ResourceNotFoundException(
                        "No query of session %d in cluster %d".formatted(sessionId, clusterId)));
    }
}
