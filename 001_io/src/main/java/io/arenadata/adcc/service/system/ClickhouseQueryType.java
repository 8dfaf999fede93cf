/*
 * Holds insert statements with positional parameters for two ClickHouse tables, each read through
 * the generated getQuery.
 */
package io.arenadata.adcc.service.system;

import io.arenadata.adcc.service.QueryType;

import lombok.Getter;

@Getter
public enum ClickhouseQueryType implements QueryType {
    /**
     * There are twenty placeholders for the twenty listed columns, and code that binds them must
     * follow the column order.
     */
    SYSTEM_METRIC_CREATE("insert into system_metrics (seg_id, session_id, bucket_id, ccnt, datetime, uss, pss, rss, " +
            "read_bytes, write_bytes, uptime, proc_time, cluster, host_name, vmem, proc_count, uptime_diff, " +
            "proctime_diff, bytes_read_diff, bytes_written_diff) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"),
    /**
     * The five parameters bind in the order total_count, duration_avg, group_id, username,
     * datetime.
     */
    SHORT_QUERY_GROUP_UPDATE("insert into short_query_group_statistic_m (total_count, duration_avg, group_id, " +
            "username, datetime) VALUES (?, ?, ?, ?, ?)");
    private final String query;

    ClickhouseQueryType(String query) {
        this.query = query;
    }
}
