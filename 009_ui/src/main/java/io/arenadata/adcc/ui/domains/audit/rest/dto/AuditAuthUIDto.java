/*
 * Immutable read model for a single authentication audit record as returned to the UI. It pairs
 * free-text identity fields (user, session, host, message) with three enums from the common module
 * that classify the authentication kind, the action and its outcome. All state is set by the one
 * constructor and exposed through getters only.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.arenadata.adcc.common.enums.audit.auth.AuditAuthActionType;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthResult;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;

public class AuditAuthUIDto {
    private final Integer id;
    /**
     * Event time; sessionTime below has the same type, so the two are told apart only by their
     * position in the constructor.
     */
    private final java.sql.Timestamp time;
    private final java.sql.Timestamp sessionTime;
    private final String username;
    private final String session;
    private final String host;
    private final String message;
    private final AuditAuthType authType;
    /**
     * Holds the action type; its getter is getType, not getActionType, so JSON or mapping code
     * keyed by getter names will see "type".
     */
    private final AuditAuthActionType type;
    private final AuditAuthResult result;

    public Integer getId() {
        return id;
    }

    public java.sql.Timestamp getTime() {
        return time;
    }

    public java.sql.Timestamp getSessionTime() {
        return sessionTime;
    }

    public String getUsername() {
        return username;
    }

    public String getSession() {
        return session;
    }

    public String getHost() {
        return host;
    }

    public String getMessage() {
        return message;
    }

    public AuditAuthType getAuthType() {
        return authType;
    }

    public AuditAuthActionType getType() {
        return type;
    }

    public AuditAuthResult getResult() {
        return result;
    }

    /**
     * Ten positional arguments with several of the same type: the two Timestamps and the four
     * Strings can be swapped without a compile error, so keep call sites in this exact order.
     */
    public AuditAuthUIDto(final Integer id, final java.sql.Timestamp time, final java.sql.Timestamp sessionTime,
                          final String username, final String session, final String host, final String message,
                          final AuditAuthType authType, final AuditAuthActionType type, final AuditAuthResult result) {
        this.id = id;
        this.time = time;
        this.sessionTime = sessionTime;
        this.username = username;
        this.session = session;
        this.host = host;
        this.message = message;
        this.authType = authType;
        this.type = type;
        this.result = result;
    }
}
