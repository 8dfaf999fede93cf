/*
 * Carries one session's aggregated snapshot, keyed by cluster and session id, in final fields with
 * generated getters and an all-arguments constructor. The proxy groups instances by cluster.
 */
package io.arenadata.adcc.querydb.sessions;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SessionAggregateDto {
    private final int cluster;
    private final int sessionId;
    private final String username;
    private final String database;
    private final ClusterSessionState sessionState;
    private final int idleTime;
    /**
     * The getter hands back the same array the constructor received, so its elements can still be
     * changed through either reference.
     */
    private final int[] pids;
    private final Timestamp sessionStart;
    private final String query;
    private final String applicationName;
    private final String tags;
    private final String resourceGroup;
    private final String waitingReason;
    /**
     * Boxed, so it can be null, unlike the primitive ids above.
     */
    private final Integer waitingForSessionId;
}
