/*
 * Carries one authentication audit event into AuditAuthDao.create. It records who connected, from
 * which host and session, the AuditAuthType, the action type and its result, and optionally a
 * message and an event time.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import io.arenadata.adcc.common.enums.audit.auth.AuditAuthActionType;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthResult;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;

import lombok.Getter;

import java.sql.Timestamp;

/**
 * Lombok generates one getter per field and no setters.
 */
@Getter
public class AuditAuthDto {
    private final String username;
    private final Timestamp sessionTime;
    private final String session;
    private final String host;
    private final AuditAuthType authType;
    private final AuditAuthActionType type;
    private final AuditAuthResult result;
    /**
     * These two fields are not final, unlike the rest, but the class declares no setter, so they
     * keep whatever the constructor stored.
     */
    private String message;
    private Timestamp time;

    public AuditAuthDto(final String username,
                        final Timestamp sessionTime,
                        final String session,
                        final String host,
                        final AuditAuthType authType,
                        final AuditAuthActionType type,
                        final AuditAuthResult result,
                        final String message,
                        final Timestamp time) {
        this.username = username;
        this.sessionTime = sessionTime;
        this.session = session;
        this.host = host;
        this.authType = authType;
        this.type = type;
        this.result = result;
        this.message = message;
        this.time = time;
    }

    /**
     * Seven-argument form for events without a message or their own time: message and time stay
     * null, so readers of getMessage and getTime must handle null.
     */
    public AuditAuthDto(final String username,
                        final Timestamp sessionTime,
                        final String session,
                        final String host,
                        final AuditAuthType authType,
                        final AuditAuthActionType type,
                        final AuditAuthResult result) {
        this.username = username;
        this.sessionTime = sessionTime;
        this.session = session;
        this.host = host;
        this.authType = authType;
        this.type = type;
        this.result = result;
    }
}
