/*
 * Runs JDBC batch updates, multi-row inserts and queries through a JdbcTemplate. Exceptions are
 * logged and turned into fallback results instead of being rethrown. Multi-row inserts are split
 * into chunks whose bound-parameter count stays within a fixed cap. Each statement whose call
 * takes longer than one second is logged at debug level.
 */
package io.arenadata.adcc.service.impl;

import io.arenadata.adcc.service.DatabaseService;
import io.arenadata.adcc.service.PostgresMultiInsertQueryType;
import io.arenadata.adcc.utils.BatchIterator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.stereotype.Service;

@Slf4j
@Primary
@Service
public class JdbcDatabaseService implements DatabaseService {

    /**
     * Upper bound on bound parameters per generated insert statement; update divides it by the row
     * width to get rows per chunk.
     */
    private static final int MAX_PARAMS = 60000;
    /**
     * Elapsed milliseconds above which a call's duration is logged at debug level.
     */
    private static final int DURATION_TIMEOUT = 1000;
    private final JdbcTemplate jdbcTemplate;

    @Autowired
    public JdbcDatabaseService(final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public int[] updateBatch(final String query, final List<Object[]> args, final int[] types) {
        long start = System.currentTimeMillis();
        try {
            return jdbcTemplate.batchUpdate(query, args, types);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            // On any failure, returns one 0 per argument row, so the result array keeps the same
            // length as a successful batch result.
            return args.stream().mapToInt(val -> 0).toArray();
        } finally {
            long time = System.currentTimeMillis() - start;
            if (time > DURATION_TIMEOUT) {
                log.debug("Batch update [{}] with {} args took {} ms", query, args.size(), time);
            }
        }
    }

    /**
     * Inserts all rows, chunk by chunk, and concatenates the generated-key maps of every chunk in
     * order.
     */
    @Override
    public List<Map<String, Object>> update(final PostgresMultiInsertQueryType query, Collection<Object[]> sortedArgs) {
        long start = System.currentTimeMillis();

        try {

            // Row width is read from an arbitrary row, so every row is expected to have the same
            // number of values; it is 0 for an empty collection.
            int rowArgsSize = sortedArgs.stream().findAny().map(it -> it.length).orElse(0);
            // With width 0 there is nothing to divide by, so the whole collection goes through one
            // updateInner call.
            if (rowArgsSize == 0) {
                return updateInner(query, sortedArgs);
            }
            // Example: rows of 12 values give 60000 / 12 = 5000 rows per chunk, that is 60000
            // parameters per statement.
            int batchSize = MAX_PARAMS / rowArgsSize;
            return BatchIterator.batchStreamOf(sortedArgs.stream(), batchSize)
                    .map(batch -> updateInner(query, batch)).flatMap(Collection::stream)
                    .collect(Collectors.toList());
        } finally {
            long time = System.currentTimeMillis() - start;
            if (time > DURATION_TIMEOUT) {
                log.debug("Batch update [{}] with {} args took {} ms", query, sortedArgs.size(), time);
            }
        }
    }

    /**
     * Builds one insert with a parenthesised values group per row, binds all values in row order
     * and returns the generated "id" keys, one map per inserted row. Returns an empty list on
     * failure.
     */
    private List<Map<String, Object>> updateInner(PostgresMultiInsertQueryType query, Collection<Object[]> sortedArgs) {
        long start = System.currentTimeMillis();
        try {
            // Repeats query.getValues() once per row: with "?, ?" and two rows this gives "(?, ?),
            // (?, ?)", which is then put into the query.getQuery() format string.
            String values = sortedArgs.stream().map(value -> "(" + query.getValues() + ")")
                    .collect(Collectors.joining(", "));
            // Flattens the rows into one list so that parameter index i+1 matches the i-th
            // placeholder across all groups.
            List<Object> allArgs = sortedArgs.stream().flatMap(Arrays::stream).collect(Collectors.toList());
            GeneratedKeyHolder generatedKeyHolder = new GeneratedKeyHolder();
            jdbcTemplate.update(connection -> {
                PreparedStatement statement = connection.prepareStatement(
                        String.format(query.getQuery(), values),
                        new String[]{"id"});
                IntStream.range(0, allArgs.size())
                        .forEach(i -> {
                            try {
                                statement.setObject(i + 1, allArgs.get(i));
                            } catch (SQLException e) {
                                // setObject throws the checked SQLException, which a lambda passed
                                // to forEach cannot throw, so it is wrapped and then caught by the
                                // outer catch.
                                throw new RuntimeException(e);
                            }
                        });
                return statement;
            }, generatedKeyHolder);
            return generatedKeyHolder.getKeyList();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return Collections.emptyList();
        } finally {
            long time = System.currentTimeMillis() - start;
            if (time > DURATION_TIMEOUT) {
                log.debug("Update [{}] with {} args took {} ms", query.getQuery(), sortedArgs.size(), time);
            }
        }
    }

    /**
     * Runs a typed, parameterised query and hands the result set to the extractor. If the query
     * fails, the error is logged and null is returned, so callers must handle null.
     */
    @Override
    public <T> T query(final String query, final Object[] args, final int[] types,
                           final ResultSetExtractor<T> resultSetExtractor) {
        long start = System.currentTimeMillis();
        try {
            return jdbcTemplate.query(query, args, types, resultSetExtractor);
        } catch(Exception e) {
            log.error(e.getMessage(), e);
            return null;
        } finally {
            long time = System.currentTimeMillis() - start;
            if (time > DURATION_TIMEOUT) {
                log.debug("Query [{}] with {} args took {} ms", query, args.length, time);
            }
        }
    }
}
