/*
 * Carries one host process metric sample (memory sizes, I/O bytes, uptime, CPU time and their
 * deltas) for a batched insert into ClickHouse. The batch writer reads getQueryType for the
 * statement and applies getSetter to each record to bind its 20 parameters. canRetry counts down a
 * per-record retry budget that starts at DEFAULT_RETRY_COUNT.
 */
package io.arenadata.adcc.dto.record.system;

import io.arenadata.adcc.dto.record.BatchRecordWithSetter;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.service.system.ClickhouseQueryType;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;

@Slf4j
@Data
@EqualsAndHashCode
@ToString
public class SystemMetricBatchRecord implements BatchRecordWithSetter<SystemMetricBatchRecord> {

    private final long bucketId;
    private final Timestamp timestamp;
    private final int cluster;
    private final String hostName;
    private final int segId;
    private final int sessionId;
    private final int ccnt;
    private final long uss;
    private final long rss;
    private final long pss;
    private final long readBytes;
    private final long writeBytes;
    private final long uptime;
    private final long procTime;
    /**
     * This is the only non-final field, because canRetry decrements it on every call.
     */
    private int retryCount;
    private final long vmem;
    private final int procCount;
    private final int uptimeDiff;
    private final int proctimeDiff;
    private final int bytesReadDiff;
    private final int bytesWrittenDiff;

    @Builder
    public SystemMetricBatchRecord(long bucketId, Timestamp timestamp, int cluster, String hostName,
            int segId, int sessionId, int ccnt, long uss, long rss, long pss, long readBytes, long writeBytes,
            long uptime, long procTime, long vmem, int procCount, int uptimeDiff, int proctimeDiff,
            int bytesReadDiff, int bytesWrittenDiff) {
        this.bucketId = bucketId;
        this.timestamp = timestamp;
        this.cluster = cluster;
        this.hostName = hostName;
        this.segId = segId;
        this.sessionId = sessionId;
        this.ccnt = ccnt;
        this.uss = uss;
        this.rss = rss;
        this.pss = pss;
        this.readBytes = readBytes;
        this.writeBytes = writeBytes;
        this.uptime = uptime;
        this.procTime = procTime;
        this.vmem = vmem;
        this.procCount = procCount;
        this.uptimeDiff = uptimeDiff;
        this.proctimeDiff = proctimeDiff;
        this.bytesReadDiff = bytesReadDiff;
        this.bytesWrittenDiff = bytesWrittenDiff;
        // The builder has no retry parameter, so every record starts with the default budget.
        this.retryCount = DEFAULT_RETRY_COUNT;
    }

    @Override
    public boolean canRetry() {
        // Logging happens only when the budget is already spent, and the decrement below still
        // runs in that case.
        if (retryCount <= 0) {
            log.trace(String.format("Retry is not possible for `%s` with query bucketId = %d", getQueryType(), bucketId));
        }
        // The post-decrement compares the old value and then lowers it. Starting from 2, calls
        // return true (leaving 1), true (leaving 0), then false (leaving -1). Further calls keep
        // returning false.
        return retryCount-- > 0;
    }

    @Override
    public ParameterizedPreparedStatementSetter<SystemMetricBatchRecord> getSetter() {
        // Parameters are bound by position, not in field order. For example, pss takes slot 7
        // before rss in slot 8, and cluster and hostName come after procTime. The numbering must
        // match the column order of SYSTEM_METRIC_CREATE.
        return (ps, batch) -> {
            ps.setInt(1, batch.segId);
            ps.setInt(2, batch.sessionId);
            ps.setLong(3, batch.bucketId);
            ps.setInt(4, batch.ccnt);
            // The timestamp is bound through ClickhouseHelper's UTC datetime setter instead of
            // ps.setTimestamp.
            ClickhouseHelper.setDateTimeUtc(ps, 5, batch.timestamp);
            ps.setLong(6, batch.uss);
            ps.setLong(7, batch.pss);
            ps.setLong(8, batch.rss);
            ps.setLong(9, batch.readBytes);
            ps.setLong(10, batch.writeBytes);
            ps.setLong(11, batch.uptime);
            ps.setLong(12, batch.procTime);
            ps.setInt(13, batch.cluster);
            ps.setString(14, batch.hostName);
            ps.setLong(15, batch.vmem);
            ps.setInt(16, batch.procCount);
            ps.setInt(17, batch.uptimeDiff);
            ps.setInt(18, batch.proctimeDiff);
            ps.setInt(19, batch.bytesReadDiff);
            ps.setInt(20, batch.bytesWrittenDiff);
        };
    }

    @Override
    public QueryType getQueryType() {
        // This query type is also what the trace message in canRetry prints.
        return ClickhouseQueryType.SYSTEM_METRIC_CREATE;
    }
}
