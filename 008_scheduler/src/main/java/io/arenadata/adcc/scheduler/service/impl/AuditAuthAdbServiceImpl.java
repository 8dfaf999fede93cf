/*
 * Copies failed ADB authentication audit records from every non-archived cluster into the local
 * audit tables. save picks a starting timestamp and pulls each cluster's audit entries through the
 * ADB DAO. It writes the common rows first to get their generated IDs, then writes ADB detail rows
 * keyed by those IDs and by the source cluster. Each entry is classed as LDAP or plain ADB by its
 * log message.
 */
package io.arenadata.adcc.scheduler.service.impl;

import com.netflix.discovery.shared.Pair;

import io.arenadata.adcc.adb.cluster.AdbClusterDao;
import io.arenadata.adcc.adb.cluster.AuditAdbEntity;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthActionType;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthResult;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;
import io.arenadata.adcc.scheduler.dao.AuditAuthAdbDao;
import io.arenadata.adcc.scheduler.dao.AuditAuthDao;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.dto.AuditAuthAdbDto;
import io.arenadata.adcc.scheduler.dao.dto.AuditAuthDto;
import io.arenadata.adcc.scheduler.service.AuditAuthAdbService;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Сервис получения аудита ошибок авторизации в ADB
 */
@Service
public class AuditAuthAdbServiceImpl implements AuditAuthAdbService {

    private final AdbClusterDao adbDao;
    private final AuditAuthDao auditAuthDao;
    private final AuditAuthAdbDao auditAuthAdbDao;
    private final ClusterDao clusterDao;
    /**
     * Minutes to look back when no earlier ADB audit update is stored, so a first run covers only
     * this window.
     */
    private final int maxRangeMin;

    public AuditAuthAdbServiceImpl(AdbClusterDao adbDao,
                                   AuditAuthDao auditAuthDao,
                                   AuditAuthAdbDao auditAuthAdbDao,
                                   ClusterDao clusterDao,
                                   @Value("${application.job.audit-auth-adb.max-range-min}")
                                           int maxRangeMin) {
        this.adbDao = adbDao;
        this.auditAuthDao = auditAuthDao;
        this.auditAuthAdbDao = auditAuthAdbDao;
        this.clusterDao = clusterDao;
        this.maxRangeMin = maxRangeMin;
    }

    @Override
    public void save() {
        // Starts from the last stored ADB audit time; with none stored it falls back to now minus
        // maxRangeMin, so a value of 60 means one hour back.
        final Timestamp lastUpdate = auditAuthDao.getAdbLastUpdate()
                .orElseGet(() -> {
                    LocalDateTime localDateTime = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusMinutes(maxRangeMin);
                    return Timestamp.valueOf(localDateTime);
                });

        // Each entry is kept next to its cluster ID so the detail row can record which cluster it
        // came from.
        List<Pair<Integer, AuditAdbEntity>> auditList = clusterDao.getAll().stream()
                .filter(cluster -> !cluster.isArchived())
                .flatMap(cluster -> adbDao.getAudit(cluster.getId(), lastUpdate).stream()
                        .map(entity -> new Pair<Integer, AuditAdbEntity>(cluster.getId(), entity))
                )
                .toList();

        // With no new entries nothing is written, so neither DAO gets an empty batch.
        if (!auditList.isEmpty()) {
            List<AuditAuthDto> auditAuthDtoList = auditList.stream()
                    .map(pair -> createAuditAuthDto(pair.second()))
                    .toList();
            List<Integer> idList = auditAuthDao.create(auditAuthDtoList);

            // Index i links the i-th generated ID to the i-th audit entry, so this relies on
            // create returning exactly one ID per row, in input order.
            List<AuditAuthAdbDto> auditAuthAdbDtoList = IntStream.range(0, auditList.size())
                    .mapToObj(i -> createAuditAuthAdbDto(idList.get(i), auditList.get(i).first(), auditList.get(i).second()))
                    .toList();
            auditAuthAdbDao.create(auditAuthAdbDtoList);
        }
    }

    /**
     * A message starting with LDAP gives ADB_LDAP; any other message, including a null one, gives
     * ADB. Every row is stored as a failed AUTH action.
     */
    private AuditAuthDto createAuditAuthDto(AuditAdbEntity entity) {
        var auditAuthType = Optional.ofNullable(entity.getLogMessage())
                .filter(message -> message.startsWith("LDAP"))
                .map(message -> AuditAuthType.ADB_LDAP)
                .orElse(AuditAuthType.ADB);
        return new AuditAuthDto(
                entity.getLogTime(),
                entity.getLogUser(),
                entity.getLogSessionTime(),
                entity.getLogSession(),
                entity.getLogHost(),
                auditAuthType,
                AuditAuthActionType.AUTH,
                AuditAuthResult.FAILED,
                entity.getLogMessage()
        );
    }

    /**
     * Builds the ADB-specific detail row that points to the common audit row through id.
     */
    private AuditAuthAdbDto createAuditAuthAdbDto(int id, int cluster, AuditAdbEntity entity) {
        return new AuditAuthAdbDto(
                id,
                entity.getLogPid(),
                entity.getLogDatabase(),
                entity.getLogPort(),
                entity.getLogSegment(),
                entity.getLogTransaction(),
                entity.getLogCmdCount(),
                cluster
        );
    }
}
