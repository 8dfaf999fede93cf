/*
 * Declares the read side of the relation access audits: a general per-cluster listing, a
 * secured-relation listing per cluster, a secured-relation listing per user across clusters, and a
 * detail view of one relation. Each listing takes its own criteria DTO for filters and sorting and
 * returns UI DTOs.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.rest.dto.DetailedRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditUIDto;

import java.util.Collection;

public interface RelationAuditService {

    Collection<RelationAuditUIDto> get(int clusterId, RelationAuditCriteriaDto relationAuditCriteria);

    Collection<SecuredRelationAuditUIDto> getSecured(int clusterId,
        SecuredRelationAuditCriteriaDto securedAuditCriteria);

    /**
     * Keyed by username rather than cluster id; each returned row carries its own cluster number.
     */
    Collection<UserSecuredRelationAuditUIDto> getUserSecured(String username,
        UserSecuredRelationAuditCriteriaDto userSecuredAuditCriteria);

    /**
     * Finds a single relation by cluster id and by database, schema and relation names, not
     * through a criteria object.
     */
    DetailedRelationAuditUIDto getDetailed(int clusterId, String database, String schema, String relation);
}
