/*
 * Reads cluster connection data from adcc.cluster and stores each cluster's segment topology as
 * JSON. Lookups by one id, by many ids or for all clusters share one select list and one row
 * mapper. getExportEnabledClusterDatabases groups database names by cluster id, keeping only
 * clusters that have metric export turned on and are not archived. setTopology serialises the
 * segment collection with Jackson and writes it into a jsonb column.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.entity.ClusterConnectionEntity;
import io.arenadata.adcc.scheduler.dao.mapper.ClusterRowMapper;

import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ClusterDaoImpl implements ClusterDao {
    /**
     * The unqualified id in the join condition refers to the cluster table, whose alias is cc.
     */
    private static final String GET_EXPORT_ENABLED_CLUSTER_DATABASES =
            "SELECT cluster_id, database " +
            "FROM adcc.cluster_database " +
            "JOIN adcc.cluster cc " +
            "ON cluster_id = id " +
            "WHERE export_metrics_enabled = true " +
            "AND archived = false";
    private static final String GET_ALL_QUERY = "SELECT id, cluster_name, jdbc_url, username, encrypted_password," +
            " archived, topology, version FROM adcc.cluster";
    /**
     * Shares the select list with GET_ALL_QUERY, so every lookup maps rows the same way through
     * ClusterRowMapper.
     */
    private static final String GET_BY_ID_QUERY = GET_ALL_QUERY + " WHERE id = ?";

    private final JdbcTemplate jdbcTemplate;
    private final ClusterRowMapper clusterRowMapper;
    private final ObjectMapper objectMapper;

    public ClusterDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate,
                          ClusterRowMapper clusterRowMapper,
                          ObjectMapper objectMapper) {
        this.jdbcTemplate = jdbcTemplate;
        this.clusterRowMapper = clusterRowMapper;
        this.objectMapper = objectMapper;
    }

    @Override
    public Optional<ClusterConnectionEntity> getById(Integer id) {
        // No matching row gives an empty list and so Optional.empty().
        return jdbcTemplate.query(GET_BY_ID_QUERY, clusterRowMapper, id).stream().findFirst();
    }

    @Override
    public Collection<ClusterConnectionEntity> getByIds(Collection<Integer> ids) {
        // Returning early avoids building "IN ()", which PostgreSQL rejects.
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }
        final String idsStr = ids.stream()
                .map(id -> "?")
                .collect(Collectors.joining(", "));
        // One placeholder per id; the ids are bound in iteration order from ids.toArray().
        final String query = String.format(GET_ALL_QUERY + " WHERE id IN (%s)", idsStr);
        return jdbcTemplate.query(query, clusterRowMapper, ids.toArray());
    }

    @Override
    public Collection<ClusterConnectionEntity> getAll() {
        return jdbcTemplate.query(GET_ALL_QUERY, clusterRowMapper);
    }

    @Override
    public Map<Integer, Collection<String>> getExportEnabledClusterDatabases() {
        // The extractor walks the whole result set itself and builds a single map instead of one
        // object per row.
        return jdbcTemplate.query(GET_EXPORT_ENABLED_CLUSTER_DATABASES, (rs) -> {
            final Map<Integer, Collection<String>> result = new HashMap<>();
            while (rs.next()) {
                final String database = rs.getString("database");
                // A first database for a cluster creates a new set, and later ones are added to
                // it; repeated names collapse because the values are sets. Rows (1, a), (1, b),
                // (2, a) give {1=[a, b], 2=[a]}.
                result.compute(
                        rs.getInt("cluster_id"),
                        (k, databases) -> Optional.ofNullable(databases)
                                .map(d -> {
                                    d.add(database);
                                    return d;
                                })
                                .orElseGet(() -> new HashSet<>(Set.of(database)))
                );
            }
            return result;
        });
    }

    @Override
    public void setTopology(int id, Collection<SegmentEntity> topology) {
        try {
            String topologyJson = objectMapper.writeValueAsString(topology);
            // The JSON is bound as text and cast to jsonb on the server side.
            String query = "UPDATE adcc.cluster SET topology = cast(? as jsonb) WHERE id = ?";
            jdbcTemplate.update(query, new Object[]{topologyJson, id}, new int[]{Types.VARCHAR, Types.INTEGER});
        } catch (JsonProcessingException e) {
            // A serialisation failure is rethrown unchecked, so the update is never issued.
            throw new IllegalStateException(e);
        }
    }
}
