/*
 * Inserts one row of transaction and query counters per timestamp and cluster into
 * adcc.metric_counters. Only the first row written for each timestamp and cluster pair is kept.
 */
package io.arenadata.adcc.dao.impl;

import io.arenadata.adcc.dao.MetricCountersDao;

import java.sql.Timestamp;
import java.sql.Types;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class MetricCountersDaoImpl implements MetricCountersDao {

    /**
     * ON CONFLICT DO NOTHING turns a repeated (datetime, cluster) insert into a silent no-op, so a
     * later count for the same slot never overwrites the stored one.
     */
    private static final String ADD_TRANSACTION_COUNT_QUERY = "INSERT INTO adcc.metric_counters (datetime, cluster, transaction_count, query_count) " +
            "VALUES (?, ?, ?, ?) " +
            "ON CONFLICT (datetime, cluster) DO NOTHING ";

    /**
     * The SQL types are positional and must stay in the same order as the four placeholders and as
     * the argument array built in add.
     */
    private static final int[] ADD_TRANSACTION_COUNT_QUERY_TYPES = new int[]{
            Types.TIMESTAMP,
            Types.INTEGER,
            Types.BIGINT,
            Types.BIGINT
    };

    private final JdbcTemplate jdbcTemplate;

    @Override
    public void add(final Timestamp datetime, final int cluster, final long transactionCount, final long queryCount) {
        jdbcTemplate.update(ADD_TRANSACTION_COUNT_QUERY,
                new Object[]{datetime, cluster, transactionCount, queryCount},
                ADD_TRANSACTION_COUNT_QUERY_TYPES);
    }
}
