package io.arenadata.adcc.ui.domains.audit.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditOperationDaoDto;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditObjectOperationEntity;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditOperationEntity;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditMessageDto;

import java.util.Collection;

public interface AuditOperationDao {
    boolean create(AuditOperationDaoDto dto);

    /**
     * This overload takes the raw message plus the id of its object operation. Like the DTO form,
     * it reports its outcome as a boolean.
     */
    boolean create(AuditMessageDto message, int objectOperationId);

    Collection<AuditOperationEntity> get(TableCriteriaDto criteria, PredicateProvider<AuditOperationEntity> predicate);

    /**
     * Unlike the Optional lookup in AuditAuthDao, this return type says nothing about what happens
     * when the id is absent.
     */
    AuditOperationEntity getById(long id);

    Collection<AuditObjectOperationEntity> getObjectOperationAll();
}
