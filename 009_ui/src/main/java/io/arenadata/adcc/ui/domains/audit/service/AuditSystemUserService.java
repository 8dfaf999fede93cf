package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.service.dto.UpdateSystemUserDto;

public interface AuditSystemUserService {

    /**
     * Both logins are plain strings, so swapping them compiles; keep their order.
     */
    void create(AuditInfoDto auditInfo, String createdLogin, String updatedLogin);

    void update(AuditInfoDto auditInfo, UpdateSystemUserDto systemUserUpdate);
}
