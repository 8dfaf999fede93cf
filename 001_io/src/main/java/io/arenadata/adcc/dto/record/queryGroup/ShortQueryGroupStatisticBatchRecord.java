/*
 * Carries one statistic row for a short query group: count, average duration, user and time.
 * Instead of returning an argument array, it supplies a setter that writes the row straight into a
 * prepared statement for the ClickHouse SHORT_QUERY_GROUP_UPDATE statement. Retries start at
 * DEFAULT_RETRY_COUNT and each canRetry call spends one.
 */
package io.arenadata.adcc.dto.record.queryGroup;

import io.arenadata.adcc.dto.record.BatchRecordWithSetter;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.service.system.ClickhouseQueryType;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;

@Getter
@RequiredArgsConstructor
public class ShortQueryGroupStatisticBatchRecord
    implements BatchRecordWithSetter<ShortQueryGroupStatisticBatchRecord> {

    private final int groupId;
    private final int totalCount;
    private final int durationAvg;
    private final String username;
    private final Timestamp datetime;

    private int retryCount = DEFAULT_RETRY_COUNT;

    @Override
    public boolean canRetry() {
        return retryCount-- > 0;
    }

    @Override
    public ParameterizedPreparedStatementSetter<ShortQueryGroupStatisticBatchRecord> getSetter() {
        // The setter reads from the record it is given, not from this instance, so one setter can
        // fill every row of a batch. The parameter order is totalCount, durationAvg, groupId,
        // username, datetime.
        return (ps, record) -> {
            ps.setInt(1, record.totalCount);
            ps.setInt(2, record.durationAvg);
            ps.setInt(3, record.groupId);
            ps.setString(4, record.username);
            // Parameter 5 is set through ClickhouseHelper.setDateTimeUtc rather than directly on
            // the statement.
            ClickhouseHelper.setDateTimeUtc(ps, 5, record.datetime);
        };
    }

    @Override
    public QueryType getQueryType() {
        return ClickhouseQueryType.SHORT_QUERY_GROUP_UPDATE;
    }
}
