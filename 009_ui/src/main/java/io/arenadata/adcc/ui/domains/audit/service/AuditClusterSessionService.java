package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;

public interface AuditClusterSessionService {

    /**
     * clusterName is supplied by the caller rather than read from the session.
     */
    void terminate(AuditInfoDto auditInfo, ClusterSessionEntity session, String clusterName);
}
