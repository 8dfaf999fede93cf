/*
 * Immutable auth audit event with event and session times, user, session, host, auth type, action
 * type, result and message; AuditAuthDao.create takes a collection of these and returns a list of
 * ids.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import io.arenadata.adcc.common.enums.audit.auth.AuditAuthActionType;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthResult;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AuditAuthDto {
    private final Timestamp time;
    private final String username;
    private final Timestamp sessionTime;
    private final String session;
    private final String host;
    private final AuditAuthType authType;
    private final AuditAuthActionType type;
    private final AuditAuthResult result;
    private final String message;
}
