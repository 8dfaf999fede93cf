/*
 * Carries one wait event of a process on a segment as ten positional arguments for
 * WAIT_EVENT_CREATE. Instances are made with the Lombok builder, and retryCount is the only field
 * that changes after that.
 */
package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Builder
@Getter
@Slf4j
public class WaitEventBatchRecord implements BatchRecord {

    private final String status;
    private final int pid;
    private final int sessionId;
    private final int ccnt;
    private final int segId;
    private final int cluster;
    private final String eventType;
    private final String event;
    private final Timestamp startTime;
    private final Timestamp endTime;

    /**
     * There is no initializer and no Builder.Default, so a builder that never sets retryCount
     * leaves it at 0 and the first canRetry returns false.
     */
    private int retryCount;

    @Override
    public boolean canRetry() {
        if (retryCount <= 0) {
            // The key joins pid, session, ccnt, segment, cluster, event type and event with
            // underscores, with a double underscore before cluster.
            log.trace("Retry is not possible for wait event create by: {}",
                pid + "_"
                    + sessionId + "_"
                    + ccnt + "_"
                    + segId + "__"
                    + cluster + "_"
                    + eventType + "_"
                    + event
            );
        }
        return retryCount-- > 0;
    }

    @Override
    public Object[] getArgs() {
        return new Object[]{status, pid, sessionId, ccnt, segId, cluster, eventType, event, startTime, endTime};
    }

    @Override
    public QueryType getQueryType() {
        return PostgresQueryType.WAIT_EVENT_CREATE;
    }
}
