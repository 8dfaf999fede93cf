/*
 * Implements DatabaseService over a ClickhouseHelper. Batch writes log errors and return one zero
 * per input row instead of throwing, while queries wrap failures in IllegalStateException. Each
 * call measures its wall-clock time and logs at debug level when it takes over 1000 ms. The
 * multi-insert update throws NotImplementedException.
 */
package io.arenadata.adcc.service.impl;

import io.arenadata.adcc.dto.record.BatchRecordWithSetter;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.service.DatabaseService;
import io.arenadata.adcc.service.PostgresMultiInsertQueryType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.jdbc.core.ResultSetExtractor;

@RequiredArgsConstructor
@Slf4j
public class SystemMetricDatabaseService implements DatabaseService {
    private final ClickhouseHelper clickhouseHelper;

    @Override
    public int[] updateBatch(final String query, final List<Object[]> args, final int[] types) {
        // The start time is read before the try block so the finally block can time both success
        // and failure.
        final var start = System.currentTimeMillis();
        try {
            return clickhouseHelper.getJdbcTemplate().batchUpdate(query, args, types);
        } catch (Exception e) {
            log.error("SystemMetricDatabaseService.updateBatch does not work: " + e.getMessage(), e);
            // Callers get a zero count for every argument row rather than an exception, so a
            // failed batch looks like zero affected rows.
            return args.stream().mapToInt(val -> 0).toArray();
        } finally {
            final var time = System.currentTimeMillis() - start;
            // Only calls over 1000 ms are logged, and only at debug level.
            if (time > 1000) {
                log.debug("Batch update [{}] with {} args took {} ms", query, args.size(), time);
            }
        }
    }

    @Override
    public int[] updateBatch(String query, Collection<BatchRecordWithSetter> records) {
        final var start = System.currentTimeMillis();
        try {
            // The setter of the first record is used for the whole batch; an empty collection
            // makes next() throw, which the catch turns into an empty result.
            var result = clickhouseHelper.batchUpdate(query, records,records.iterator().next().getSetter());
            // Flattens the nested per-batch counts into one array; for example [[1,1],[1]] becomes
            // [1,1,1].
            return Arrays.stream(result).flatMapToInt(Arrays::stream).toArray();
        }
        catch (Exception e) {
            log.error("SystemMetricDatabaseService.updateBatch does not work: " + e.getMessage(), e);
            // Returns one zero per record, matching the fallback of the argument-array overload.
            return records.stream().mapToInt(val -> 0).toArray();
        } finally {
            final var time = System.currentTimeMillis() - start;
            if (time > 1000) {
                log.debug("Batch update [{}] with {} records took {} ms", query, records.size(), time);
            }
        }
    }

    @Override
    public List<Map<String, Object>> update(PostgresMultiInsertQueryType query,  Collection<Object[]> sortedArgs) {
            // Every call throws NotImplementedException.
            throw new NotImplementedException();
    }

    @Override
    public <T> T query(final String query, final Object[] args, final int[] types, final ResultSetExtractor<T> resultSetExtractor) {
        final var start = System.currentTimeMillis();
        try {
            return clickhouseHelper.getJdbcTemplate().query(query, args, types, resultSetExtractor);
        } catch (Exception e) {
            log.error("SystemMetricDatabaseService.query does not work: " + e.getMessage());
            // Unlike the batch writes, query failures reach the caller, wrapped in
            // IllegalStateException with the original as cause.
            throw new IllegalStateException("SystemMetricDatabaseService.query does not work: " + e.getMessage(), e);
        } finally {
            final var time = System.currentTimeMillis() - start;
            if (time > 1000) {
                log.debug("Query [{}] with {} args took {} ms", query, args.length, time);
            }
        }
    }
}
