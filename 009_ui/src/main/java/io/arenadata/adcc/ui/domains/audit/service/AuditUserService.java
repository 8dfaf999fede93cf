/*
 * Declares the audit hooks for user accounts, covering creation, update, status change, deletion
 * and the ending of active sessions.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.CreateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UpdateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.ActiveUserSessionUIDto;

import java.util.Collection;

public interface AuditUserService {

    void create(AuditInfoDto auditInfo, CreateRequestUserDto user);

    /**
     * Update and updateStatus both take the stored UserEntity as the before state, so callers must
     * read it before applying the change.
     */
    void update(AuditInfoDto auditInfo, UserEntity before, UpdateRequestUserDto after);

    void updateStatus(AuditInfoDto auditInfo, UserEntity before, UserStatus after);

    void delete(AuditInfoDto auditInfo, UserEntity user);

    /**
     * Takes a collection so that ending many sessions is recorded in one call.
     */
    void terminateSessions(AuditInfoDto auditInfo, Collection<ActiveUserSessionUIDto> session);
}
