/*
 * Declares the audit hooks for forbidden database names per user: create, update from an entity to
 * new cluster data, and delete.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUIDto;
import io.arenadata.adcc.ui.domains.user.dao.entity.ForbiddenUserDbNameEntity;

public interface AuditForbiddenDbService {

    void create(AuditInfoDto auditInfo, String username, ClusterUIDto cluster);

    /**
     * Overload without cluster data, for a creation that names only the user.
     */
    void create(AuditInfoDto auditInfo, String username);

    void update(AuditInfoDto auditInfo, ForbiddenUserDbNameEntity forbiddenDb, ClusterUIDto after);

    void delete(AuditInfoDto auditInfo, ForbiddenUserDbNameEntity forbiddenDb);

}
