/*
 * Value object holding which session, if any, a session waits on, with a null-tolerant merge of
 * two reports about the same session.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import javax.annotation.Nullable;

import lombok.Data;

@Data
public final class SessionBlockingInfoDto {
    private final int sessionId;
    @Nullable
    private final Integer waitingForSessionId;

    /**
     * Either null argument yields the other; two non-null values must share a session id, or
     * IllegalArgumentException is thrown.
     */
    @Nullable
    public static SessionBlockingInfoDto merge(@Nullable SessionBlockingInfoDto o1,
                                               @Nullable SessionBlockingInfoDto o2) {
        if (o1 == null) {
            return o2;
        }
        if (o2 == null) {
            return o1;
        }

        if (o1.getSessionId() != o2.getSessionId()) {
            throw new IllegalArgumentException("Session IDs don't match");
        }

        return new SessionBlockingInfoDto(
                o1.getSessionId(),
                mergeWaitingForSessionId(o1.getWaitingForSessionId(), o2.getWaitingForSessionId())
        );
    }

    @Nullable
    private static Integer mergeWaitingForSessionId(@Nullable Integer sessionId1, @Nullable Integer sessionId2) {
        if (sessionId1 == null) {
            return sessionId2;
        }
        if (sessionId2 == null) {
            return sessionId1;
        }
        // When both report a blocker the lower id wins, e.g. 42 and 17 merge to 17, so the result
        // does not depend on argument order.
        return Math.min(sessionId1, sessionId2);
    }
}
