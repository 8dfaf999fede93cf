/*
 * Describes multi-row PostgreSQL inserts. Each constant pairs an INSERT template, whose %s marks
 * where the row groups go, with the placeholder list for one row and the JDBC type of each
 * placeholder in order. Lombok generates getters for all three fields.
 */
package io.arenadata.adcc.service;

import java.sql.Types;

import lombok.Getter;

@Getter
public enum PostgresMultiInsertQueryType implements SimpleQueryType {

    /**
     * Seventeen columns but eighteen placeholders and types: tags is bound twice, first for the
     * empty-string test and then for the jsonb cast, so a tags value of '' is stored as NULL.
     * querytext_c is bound as BINARY.
     */
    QUERY_MULTI_CREATE_WITH_COMPRESSED_QUERY_TEXT(
            "INSERT INTO query (label, status, pid, submitted, username, database, resource_group," +
                    " querytext, session_id, ccnt, cluster, backend_id, lxid, tm_id, querytext_c," +
                    " sql_id, tags) VALUES %s ON CONFLICT (label) DO NOTHING RETURNING queryId AS id",
            "?, ?::adcc.query_status, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                    " CASE WHEN ? = '' THEN NULL ELSE ?::jsonb END",
            Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
            Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER,
            Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.BINARY,
            Types.INTEGER, Types.VARCHAR, Types.OTHER),

    /**
     * Same as above without querytext_c: sixteen columns, seventeen placeholders and seventeen
     * types.
     */
    QUERY_MULTI_CREATE(
            "INSERT INTO query (label, status, pid, submitted, username, database, resource_group," +
                    " querytext, session_id, ccnt," +
                    " cluster, backend_id, lxid, tm_id, sql_id, tags) VALUES %s ON CONFLICT (label)" +
                    " DO NOTHING RETURNING queryId AS id",
            "?, ?::adcc.query_status, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                    " CASE WHEN ? = '' THEN NULL ELSE ?::jsonb END",
            Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
            Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER,
            Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
            Types.VARCHAR, Types.OTHER),

    /**
     * With ON CONFLICT DO NOTHING, a duplicate key inserts nothing and RETURNING yields no id for
     * that row, so the result can hold fewer rows than the input.
     */
    TRANSACTION_CREATE(
            "INSERT INTO adcc.transaction (backend_id, lxid, status, pid, start_time, username," +
                    " database, resource_group," +
                    " tm_id, session_id, cluster, tags) VALUES %s ON CONFLICT (tm_id, session_id, cluster, backend_id, lxid) DO" +
                    " NOTHING RETURNING txn_id AS id",
            "?, ?, ?::adcc.txn_status, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, CASE WHEN ? = '' THEN NULL ELSE ?::jsonb END",
            Types.INTEGER, Types.INTEGER, Types.VARCHAR,
            Types.INTEGER, Types.TIMESTAMP, Types.VARCHAR,
            Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
            Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.OTHER);

    private final String query;
    private final String values;
    /**
     * The array must hold exactly one type per placeholder in values, in the same order, so adding
     * a column means changing the query, the values and the types together.
     */
    private final int[] types;

    PostgresMultiInsertQueryType(String query, String values, int... types) {
        this.query = query;
        this.values = values;
        this.types = types;
    }
}
