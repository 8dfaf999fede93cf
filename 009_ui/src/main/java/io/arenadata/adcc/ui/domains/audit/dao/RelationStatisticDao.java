/*
 * Declares the relation access statistics queries: per-relation counts for an instance, per-user
 * counts for the secured relations of an instance, the same keyed by user name, and a detailed
 * summary for one relation.
 */
package io.arenadata.adcc.ui.domains.audit.dao;

import io.arenadata.adcc.ui.domains.audit.dao.dto.DetailedRelationAuditDaoDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.RelationStatisticDaoDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.SecuredRelationStatisticDaoDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.user.dao.dto.UserSecuredRelationStatisticDaoDto;

import java.util.Collection;

public interface RelationStatisticDao {
    /**
     * Scoped by a numeric instance id, unlike getUserSecured, which is keyed by user name.
     */
    Collection<RelationStatisticDaoDto> get(int instanceId, RelationAuditCriteriaDto criteria);

    Collection<SecuredRelationStatisticDaoDto> getSecured(int instanceId, SecuredRelationAuditCriteriaDto criteria);

    Collection<UserSecuredRelationStatisticDaoDto> getUserSecured(String username, UserSecuredRelationAuditCriteriaDto criteria);

    /**
     * Unlike the list queries, this one addresses a single relation by adbId plus its database,
     * schema and relation names.
     */
    DetailedRelationAuditDaoDto getDetailed(int adbId, String database, String schema, String relation);
}
