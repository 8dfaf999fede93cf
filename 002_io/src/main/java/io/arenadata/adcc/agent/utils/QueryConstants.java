/*
 * Holds the query statuses that count as finished, UNKNOWN among them, so callers can test a
 * status with one contains call.
 */
package io.arenadata.adcc.agent.utils;

import ADBCC.agent.Query;

import java.util.EnumSet;
import java.util.Set;

public class QueryConstants {
    private QueryConstants() {
    }

    public static final Set<Query.QueryStatus.Status> FINISHED_STATUSES = EnumSet.of(
            Query.QueryStatus.Status.ENDED,
            Query.QueryStatus.Status.ERROR,
            Query.QueryStatus.Status.CANCELLED,
            Query.QueryStatus.Status.SUBPLAN_ENDED,
            Query.QueryStatus.Status.UNKNOWN
    );
}
