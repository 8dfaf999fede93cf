/*
 * Defines database access: batch updates with a SQL type for each parameter, multi-row inserts
 * described by a PostgresMultiInsertQueryType that return rows as maps, and queries read through a
 * ResultSetExtractor.
 */
package io.arenadata.adcc.service;

import io.arenadata.adcc.dto.record.BatchRecordWithSetter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.ResultSetExtractor;

public interface DatabaseService {
    int[] updateBatch(String sql, List<Object[]> args, int[] types);

    /**
     * An implementation must override this to accept records; otherwise every call throws
     * UnsupportedOperationException.
     */
    default int[] updateBatch(String sql, Collection<BatchRecordWithSetter> records) {
        throw new UnsupportedOperationException("Such operation is not supported by this DatabaseService");
    }

    List<Map<String, Object>> update(PostgresMultiInsertQueryType queryType, Collection<Object[]> args);

    <T> T query(String sql,
                Object[] args,
                int[] types,
                ResultSetExtractor<T> resultSetExtractor);
}
