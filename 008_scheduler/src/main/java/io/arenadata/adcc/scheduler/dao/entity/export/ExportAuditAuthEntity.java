/*
 * Immutable export row of one authentication audit event: user, event and session times, session,
 * host, auth type, event type, result and message, plus an id.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportAuditAuthEntity {
    private final int id;
    private final Timestamp time;
    private final String username;
    private final Timestamp sessionTime;
    private final String session;
    private final String host;
    private final String authType;
    private final String type;
    private final String result;
    private final String message;
}
