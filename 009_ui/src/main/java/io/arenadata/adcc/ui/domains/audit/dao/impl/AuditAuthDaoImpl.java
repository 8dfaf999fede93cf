/*
 * Writes and reads authentication audit records. create inserts an audit_auth row through the
 * native query declared on AuditAuthEntity. getAuths hands the table criteria and predicates to
 * the shared criteria search executor. getAuthAdbDetails looks up the matching audit_auth_adb row
 * by primary key.
 */
package io.arenadata.adcc.ui.domains.audit.dao.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.audit.dao.AuditAuthDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditAuthDto;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthAdbEntity;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthEntity;

import jakarta.persistence.EntityManager;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class AuditAuthDaoImpl implements AuditAuthDao {

    private final CriteriaSearchExecutor searchExecutor;
    private final EntityManager          entityManager;

    @Override
    @Transactional
    public void create(final AuditAuthDto dto) {

        // executeUpdate needs an active transaction, which @Transactional opens. A null dto time
        // falls back to the current time from CommonConfiguration.SYSTEM_CLOCK. Auth type, type
        // and result are sent by constant name, and each must be non-null because name() is called
        // on it.
        entityManager
                .createNamedQuery("AuditAuth.create")
                .setParameter("time", Optional.ofNullable(dto.getTime())
                        .orElseGet(() -> Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK))))
                .setParameter("username", dto.getUsername())
                .setParameter("session_time", dto.getSessionTime())
                .setParameter("session", dto.getSession())
                .setParameter("host", dto.getHost())
                .setParameter("auth_type", dto.getAuthType().name())
                .setParameter("type", dto.getType().name())
                .setParameter("result", dto.getResult().name())
                .setParameter("message", dto.getMessage())
                .executeUpdate();
    }

    @Override
    public Collection<AuditAuthEntity> getAuths(final TableCriteriaDto tableCriteriaDto,
                                                final PredicateProvider<AuditAuthEntity> predicateProvider) {
        // Transformers.criteriaDto combines the entity class, the caller's predicates and the
        // table criteria into the request that the executor runs.
        return searchExecutor.execute(Transformers.criteriaDto(AuditAuthEntity.class,
                predicateProvider,
                tableCriteriaDto));
    }

    @Override
    public Optional<AuditAuthAdbEntity> getAuthAdbDetails(int authId) {
        // find returns null when no row has this auth_id, and that becomes an empty Optional.
        return Optional.ofNullable(entityManager.find(AuditAuthAdbEntity.class, authId));
    }
}
