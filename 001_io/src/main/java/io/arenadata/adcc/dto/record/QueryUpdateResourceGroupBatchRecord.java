/*
 * Holds one resource-group change for a process on a cluster and gives it as four positional
 * arguments for QUERY_UPDATE_RESOURCE_GROUP. The retry budget is DEFAULT_RETRY_COUNT unless passed
 * in. Each canRetry call spends it, and setRetryCount can reset it. A sent flag changes through
 * trySetSended, which reports whether the call actually changed it.
 */
package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
public class QueryUpdateResourceGroupBatchRecord implements BatchRecord {

    private final String name;
    private final int cluster;
    private final int pid;

    private final Timestamp timestamp;

    private int retryCount;

    private boolean sended = false;

    public QueryUpdateResourceGroupBatchRecord(final String name,
                                               final int cluster,
                                               final int pid,
                                               final Timestamp timestamp) {
        this(name, cluster, pid, timestamp, DEFAULT_RETRY_COUNT);
    }

    public QueryUpdateResourceGroupBatchRecord(final String name,
                                               final int cluster,
                                               final int pid,
                                               final Timestamp timestamp,
                                               int retryCount) {
        this.name = name;
        this.cluster = cluster;
        this.pid = pid;
        this.timestamp = timestamp;
        this.retryCount = retryCount;
    }

    @Override
    public final boolean canRetry() {
        // This only logs. The answer still comes from the comparison below.
        if (retryCount <= 0) {
            log.trace("Retry is not possible for update resource group by pid: " + pid);
        }
        // The check uses the old value before decrementing, so a budget of 2 gives true, true,
        // then false. Refused calls lower the count too, so it keeps going below zero.
        return retryCount-- > 0;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Returns true only when the flag really changes. With sended false, trySetSended(true)
     * returns true, and a second trySetSended(true) returns false.
     */
    public boolean trySetSended(boolean isSended) {
        if (isSended != this.sended) {
            this.sended = isSended;
            return true;
        }
        return false;
    }

    @Override
    public Object[] getArgs() {
        return new Object[]{name, cluster, pid, timestamp};
    }

    @Override
    public QueryType getQueryType() {
        return PostgresQueryType.QUERY_UPDATE_RESOURCE_GROUP;
    }
}
