/*
 * Declares how authentication audit records are stored, how they are listed by table criteria plus
 * a predicate, and how their ADB details are looked up by id.
 */
package io.arenadata.adcc.ui.domains.audit.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditAuthDto;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthAdbEntity;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthEntity;

import java.util.Collection;
import java.util.Optional;

public interface AuditAuthDao {
    void create(AuditAuthDto dto);

    Collection<AuditAuthEntity> getAuths(final TableCriteriaDto criteria, final PredicateProvider<AuditAuthEntity> predicate);

    /**
     * An Optional return lets callers handle an unknown id without a null check.
     */
    Optional<AuditAuthAdbEntity> getAuthAdbDetails(int id);
}
