/*
 * Writes one audit record per terminated cluster session. The session id is the record's object
 * name, and the cluster name and session state are before-values whose after side is null, marking
 * that the session no longer exists.
 */
package io.arenadata.adcc.ui.domains.audit.service.impl;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditClusterSessionService;

import java.util.List;

public class AuditClusterSessionServiceImpl extends AuditService implements AuditClusterSessionService {

    public AuditClusterSessionServiceImpl(final AuditOperationDao auditOperationDao,
                                          final AuditObjectOperationProvider objectOperationProvider) {
        super(auditOperationDao, objectOperationProvider);
    }

    @Override
    public void terminate(final AuditInfoDto auditInfoDto,
                          final ClusterSessionEntity session,
                          final String clusterName) {
        // String.valueOf turns the session id into the text used as the object name. Both entries
        // carry the values seen at termination time, so the record keeps which cluster the session
        // ran on and what state it was in.
        create(auditInfoDto, String.valueOf(session.getSessionId()), AuditObjectOperation.SESSION_TERMINATE,
                List.of(
                        new AuditDiffDto(AuditOperationFields.CLUSTER, clusterName, null),
                        new AuditDiffDto(AuditOperationFields.SESSION_STATE, session.getState(), null)
                )
        );
    }
}
