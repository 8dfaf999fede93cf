/*
 * Records the live sessions of every non-archived cluster and rebuilds the table of per-session
 * aggregates. execute keeps the clusters whose start time is known and loads their sessions into
 * one ClusterSessions holder per cluster. It saves every session row, then reads aggregates for
 * the sessions just seen and turns each into a DTO built from that session's latest row. The
 * aggregate table is truncated and refilled inside one transaction, all under a single timestamp
 * taken at the start of the run.
 */
package io.arenadata.adcc.scheduler.service.impl;

import io.arenadata.adcc.adb.core.AdbDao;
import io.arenadata.adcc.adb.sessions.SessionWithSessionLockEntity;
import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.metricdb.sessions.SessionAggregateEntity;
import io.arenadata.adcc.metricdb.sessions.SessionDao;
import io.arenadata.adcc.metricdb.sessions.SessionEntity;
import io.arenadata.adcc.querydb.sessions.SessionAggregateDao;
import io.arenadata.adcc.querydb.sessions.SessionAggregateDto;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.dto.SessionBlockingInfoDto;
import io.arenadata.adcc.scheduler.dao.dto.SessionRelationLockGroupId;
import io.arenadata.adcc.scheduler.service.SessionMonitoringService;
import io.arenadata.adcc.scheduler.sessions.SessionEntityMapper;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

import static io.arenadata.adcc.common.CommonConfiguration.ZONE_OFFSET;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.partitioningBy;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

@Slf4j
@Service
public class SessionMonitoringServiceImpl implements SessionMonitoringService {
    /**
     * Keys are the lowercased values of ClusterSessionState; toMap throws if two states lowercase
     * to the same key, which would fail class initialisation.
     */
    private static final Map<String, ClusterSessionState> STATE_MAP = Arrays.stream(ClusterSessionState.values())
            .collect(toMap(state -> state.getValue().toLowerCase(), Function.identity()));

    private final ClusterDao clusterDao;
    private final AdbDao adbDao;
    private final SessionDao sessionDao;
    private final SessionAggregateDao sessionAggregateDao;
    private final String filterUsername;
    private final TransactionTemplate txTemplate;
    private final SessionEntityMapper sessionEntityMapper;

    public SessionMonitoringServiceImpl(ClusterDao clusterDao, AdbDao adbDao,
                                        SessionDao sessionDao, SessionAggregateDao sessionAggregateDao,
                                        @Value("${application.job.session.filter-username}") String filterUsername,
                                        @Qualifier("postgresTxTemplate") TransactionTemplate txTemplate,
                                        SessionEntityMapper sessionEntityMapper) {
        this.clusterDao = clusterDao;
        this.adbDao = adbDao;
        this.sessionDao = sessionDao;
        this.sessionAggregateDao = sessionAggregateDao;
        this.filterUsername = filterUsername;
        this.txTemplate = txTemplate;
        this.sessionEntityMapper = sessionEntityMapper;
    }

    @Override
    public void execute() {
        // This one timestamp stamps the saved sessions, the aggregate rows and the reference point
        // for idle time, so everything written in one run lines up.
        val datetime = LocalDateTime.now(ZONE_OFFSET);

        // A cluster whose getClusterStartTime is empty yields no ClusterSessions, so its sessions
        // are not fetched and it is left out of this run.
        val clusterSessions = clusterDao.getAll().stream()
                .filter(cluster -> !cluster.isArchived())
                .map(cluster -> adbDao.getClusterStartTime(cluster.getId())
                                .map(startTime -> new ClusterSessions(cluster.getId(), cluster.getVersion(), datetime, startTime,
                                        adbDao.getSessions(cluster.getId(), filterUsername))))
                .flatMap(Optional::stream)
                .toList();

        // With no clusters to report, the aggregate table is emptied here as well as in the
        // transaction below, which then inserts nothing.
        if (clusterSessions.isEmpty()) {
            sessionAggregateDao.truncate();
        }

        // Session rows for every cluster are written before the loop below queries aggregates from
        // the same sessionDao.
        clusterSessions.forEach(cs -> sessionDao.create(cs.clusterId, cs.getSessions()));

        val aggregateEntities = clusterSessions.stream()
                .flatMap(cluster -> {
                    val currentAggregates = sessionDao.getAggregate(cluster.clusterId, cluster.getSessionIds(),
                            cluster.startTime);
                    return cluster.getSessionAggregates(currentAggregates);
                })
                .toList();

        // Truncate and insert share one transaction from the postgres transaction template, so the
        // new aggregate set replaces the old in one commit, and a runtime failure in the insert
        // rolls back the truncate.
        txTemplate.execute(status -> {
            sessionAggregateDao.truncate();
            sessionAggregateDao.create(datetime, aggregateEntities);
            return null;
        });
    }

    /**
     * Per-cluster view of one run's session rows; as an inner class it uses the outer
     * sessionEntityMapper. Rows are grouped by session id because several rows can share one, and
     * blocking links are computed once in the constructor.
     */
    private class ClusterSessions {
        private final int clusterId;
        private final int clusterVersion;
        private final LocalDateTime datetime;
        private final long currentEpoch;
        private final Timestamp startTime;
        private final Map<Integer, Set<SessionWithSessionLockEntity>> sessionsBySessionId;
        private final Map<Integer, SessionBlockingInfoDto> sessionBlockingInfoBySessionId;

        public ClusterSessions(int clusterId, int clusterVersion, LocalDateTime datetime, Timestamp startTime, Collection<SessionWithSessionLockEntity> data) {
            this.clusterId = clusterId;
            this.clusterVersion = clusterVersion;
            this.datetime = datetime;
            // Converting with the same offset that produced datetime gives the epoch second of the
            // run's instant, which idle time is measured against.
            this.currentEpoch = datetime.toInstant(ZONE_OFFSET).getEpochSecond();
            this.startTime = startTime;
            // Collecting with toSet collapses equal rows of one session into one.
            this.sessionsBySessionId = data.stream().collect(groupingBy(it -> it.getSessionEntity().getSessId(), toSet()));
            this.sessionBlockingInfoBySessionId = getSessionBlockingInfoBySessionId(data);
        }

        /**
         * Emits one metric entity per distinct row, each tagged with the session id it waits on,
         * or null.
         */
        public Collection<SessionEntity> getSessions() {
            return sessionsBySessionId.values().stream()
                    .flatMap(sessions -> sessions.stream().map(session -> {
                        val entity = session.getSessionEntity();
                        return sessionEntityMapper.toMetricEntity(clusterId, clusterVersion, datetime,
                                getBlockingSessionId(entity.getSessId()), entity);
                    }))
                    .toList();
        }

        public Collection<Integer> getSessionIds() {
            return sessionsBySessionId.keySet();
        }

        /**
         * Aggregates whose session id has no rows in this run are dropped. For the rest, the row
         * with the latest state change supplies the session details; for example, with rows
         * changed at 10:00 and 10:05, the 10:05 row is used.
         */
        public Stream<SessionAggregateDto> getSessionAggregates(Collection<SessionAggregateEntity> currentAggregates) {
            return currentAggregates.stream()
                    .map(entity -> Optional.ofNullable(sessionsBySessionId.get(entity.getSessionId()))
                            .flatMap(list -> list.stream().max(Comparator.comparing(session -> session.getSessionEntity().getStateChange())))
                            .map(lastSession -> getSessionAggregateDto(lastSession, entity))
                    )
                    .flatMap(Optional::stream);
        }

        private Integer getBlockingSessionId(Integer sessionId) {
            return Optional.ofNullable(sessionBlockingInfoBySessionId.get(sessionId))
                    .map(SessionBlockingInfoDto::getWaitingForSessionId)
                    .orElse(null);
        }

        /**
         * Only master rows that lock a relation count. These are grouped by
         * SessionRelationLockGroupId, and each group is split into granted and not-granted locks.
         * Every not-granted session is paired with every granted one, and each granted session
         * also gets an entry with a null partner. Entries for one session id, possibly from
         * several groups, are combined through merge. Example: session 5 granted and sessions 7
         * and 8 waiting give (7,5), (8,5) and (5,null).
         */
        private Map<Integer, SessionBlockingInfoDto> getSessionBlockingInfoBySessionId(Collection<SessionWithSessionLockEntity> sessions) {
            val sessionsWithLocks = sessions.stream()
                    .filter(SessionWithSessionLockEntity::isFromMaster)
                    .toList();

            return sessionsWithLocks.stream()
                    .filter(it -> it.getSessionLockEntity().getRelation() != null)
                    .collect(groupingBy(it -> SessionRelationLockGroupId.from(it.getSessionLockEntity())))
                    .values().stream()
                    .flatMap(list -> {
                        Map<Boolean, List<SessionWithSessionLockEntity>> grantedGroups = list.stream()
                                .collect(partitioningBy(it -> it.getSessionLockEntity().getGranted()));

                        if (!grantedGroups.containsKey(Boolean.FALSE)) {
                            return Stream.of();
                        }

                        var heldSessionIds = grantedGroups.get(Boolean.FALSE).stream()
                                .map(it -> it.getSessionEntity().getSessId())
                                .collect(toSet());

                        var blockerSessionIds = grantedGroups.getOrDefault(Boolean.TRUE, List.of()).stream()
                                .map(it -> it.getSessionEntity().getSessId())
                                .collect(toSet());

                        return Stream.concat(
                                blockerSessionIds.stream()
                                        .flatMap(blockerSessionId -> heldSessionIds.stream()
                                                .map(heldSessionId -> new SessionBlockingInfoDto(heldSessionId, blockerSessionId))),
                                blockerSessionIds.stream().map(blockerSessionId -> new SessionBlockingInfoDto(blockerSessionId, null)));
                    })
                    .collect(groupingBy(SessionBlockingInfoDto::getSessionId,
                            Collectors.reducing(null, SessionBlockingInfoDto::merge)));
        }

        private SessionAggregateDto getSessionAggregateDto(SessionWithSessionLockEntity sessionWithLock,
                                                           SessionAggregateEntity aggregateEntity) {
            val session = sessionWithLock.getSessionEntity();
            // Idle time is 0 when the state equals the ACTIVE value ignoring case, and otherwise
            // the seconds from the last state change to the run time. Example: run at epoch 1000,
            // idle since 940, gives 60.
            int idleTime = ClusterSessionState.ACTIVE.getValue().equalsIgnoreCase(session.getState())
                    ? 0 : (int) (currentEpoch - session.getStateChange().toInstant().getEpochSecond());
            // STATE_MAP is looked up with the state as stored, so only a lowercase state finds an
            // entry; any other yields null.
            return new SessionAggregateDto(aggregateEntity.getCluster(), session.getSessId(),
                    session.getUsename(), session.getDatname(), STATE_MAP.get(session.getState()),
                    idleTime, aggregateEntity.getPids(), aggregateEntity.getSessionStart(),
                    session.getQuery(), session.getApplicationName(), session.getTags(), session.getRsgname(),
                    session.getWaitingReason(), getBlockingSessionId(session.getSessId()));
        }
    }
}
