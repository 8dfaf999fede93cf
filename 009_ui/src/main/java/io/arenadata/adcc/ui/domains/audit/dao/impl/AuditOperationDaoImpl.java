/*
 * Data access for operation audit records. Both create overloads run the native insert
 * AuditOperation.create declared on AuditOperationEntity. One takes its fields from an
 * AuditOperationDaoDto and its nested audit info and stamps the current time. The other takes them
 * from an AuditMessageDto, keeps that message's time and sends a fixed SUCCESS result. Lists are
 * read through the shared criteria search executor, a single row by a criteria query on id, and
 * the object-operation catalogue by a JPQL query. Before each insert, the injected ObjectMapper
 * serializes the diffs to JSON.
 */
package io.arenadata.adcc.ui.domains.audit.dao.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditOperationDaoDto;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditObjectOperationEntity;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditOperationEntity;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditMessageDto;

import jakarta.persistence.EntityManager;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.time.LocalDateTime;
import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class AuditOperationDaoImpl implements AuditOperationDao {

    private final CriteriaSearchExecutor searchExecutor;
    private final EntityManager entityManager;
    private final ObjectMapper objectMapper;

    @Override
    public Collection<AuditOperationEntity> get(TableCriteriaDto tableCriteriaDto,
            PredicateProvider<AuditOperationEntity> predicateProvider) {
        // Transformers.auditOperationEntityCriteriaDto builds the search request for this entity
        // from the predicates and table criteria, and the executor runs it.
        return searchExecutor.execute(Transformers.auditOperationEntityCriteriaDto(AuditOperationEntity.class,
                predicateProvider,
                tableCriteriaDto));
    }

    @Override
    public AuditOperationEntity getById(long operationId) {
        // Builds the equivalent of selecting the entity where id equals operationId.
        // getSingleResult throws NoResultException when no row matches, rather than returning
        // null.
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<AuditOperationEntity> criteria = criteriaBuilder.createQuery(AuditOperationEntity.class);
        Root<AuditOperationEntity> root = criteria.from(AuditOperationEntity.class);
        criteria
            .select(root)
            .where(criteriaBuilder.equal(root.get("id"), operationId));
        return entityManager.createQuery(criteria).getSingleResult();
    }

    @Override
    public Collection<AuditObjectOperationEntity> getObjectOperationAll() {
        // No filter or ordering is applied, so the result holds every catalogue row in whatever
        // order the database returns.
        return entityManager.createQuery("SELECT e FROM AuditObjectOperationEntity e", AuditObjectOperationEntity.class)
                .getResultList();
    }

    @Override
    @Transactional
    public boolean create(final AuditOperationDaoDto dto) {
        try {
            // Returns true only when executeUpdate reports exactly one inserted row. The time
            // comes from the system clock at call time, not from the dto. The diffs are serialized
            // while the parameters are bound, before the statement runs, so a serialization
            // failure throws before anything is inserted and is rethrown unchecked as
            // IllegalStateException.
            return 1 == entityManager
                .createNamedQuery("AuditOperation.create")
                .setParameter("objectName", dto.getObjectName())
                .setParameter("object_operation_id", dto.getObjectOperationId())
                .setParameter("operationResult", dto.getAuditInfoDto().getResult().name())
                .setParameter("operationTime", LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK))
                .setParameter("username", dto.getAuditInfoDto().getUsername())
                .setParameter("hostName", dto.getAuditInfoDto().getHostname())
                .setParameter("diffs", objectMapper.writeValueAsString(dto.getDiffs()))
                .setParameter("session", dto.getAuditInfoDto().getSession())
                .setParameter("xForwardedFor", dto.getAuditInfoDto().getXForwardedForHeader())
                .executeUpdate();
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @Transactional
    public boolean create(final AuditMessageDto dto, int objectOperationId) {
        try {
            // The object operation id comes from the argument rather than the message, the result
            // is always sent as SUCCESS, and the stored time is the one the message carries, not
            // the time of insert. True means exactly one row was inserted.
            return 1 == entityManager
                    .createNamedQuery("AuditOperation.create")
                    .setParameter("objectName", dto.getObjectName())
                    .setParameter("object_operation_id", objectOperationId)
                    .setParameter("operationResult", "SUCCESS")
                    .setParameter("operationTime", dto.getOperationTime())
                    .setParameter("username", dto.getUserName())
                    .setParameter("hostName", dto.getHostname())
                    .setParameter("diffs", objectMapper.writeValueAsString(dto.getDiffs()))
                    .setParameter("session", dto.getSession())
                    .setParameter("xForwardedFor", dto.getXForwardedFor())
                    .executeUpdate();
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Unable to serialize audit diff json", e);
        }
    }
}
