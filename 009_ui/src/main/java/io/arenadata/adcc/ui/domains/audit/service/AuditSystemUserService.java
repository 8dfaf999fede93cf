package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.service.dto.UpdateSystemUserDto;

public interface AuditSystemUserService {

    /**
     * Cluster name and username are both plain strings, so swapping them compiles; keep their order.
     */
    void create(AuditInfoDto auditInfo, String clusterName, String username);

    void update(AuditInfoDto auditInfo, UpdateSystemUserDto systemUserUpdate);
}
