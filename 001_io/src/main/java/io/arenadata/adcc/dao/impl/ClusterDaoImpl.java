/*
 * Reads cluster data from adcc.cluster: the ids of rows not marked archived, and a topology column
 * holding JSON that the injected ObjectMapper parses into SegmentDto objects. getClusterTopology
 * hands the stored text to parseTopology, and that method is where both empty text and malformed
 * JSON are handled.
 */
package io.arenadata.adcc.dao.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adcc.dao.ClusterDao;
import io.arenadata.adcc.dto.cluster.SegmentDto;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import static java.util.Collections.emptyList;
import static org.apache.commons.lang3.StringUtils.isEmpty;

@Repository
@RequiredArgsConstructor
public class ClusterDaoImpl implements ClusterDao {

    private static final String GET_ACTIVE_CLUSTER_IDS = "SELECT id FROM adcc.cluster WHERE archived = false";
    private static final String GET_CLUSTER_TOPOLOGY = "SELECT topology FROM adcc.cluster WHERE id = ?";

    private final JdbcTemplate jdbcTemplate;
    private final ObjectMapper objectMapper;

    @Override
    public Collection<Integer> getActiveClusterIds() {
        // The row mapper runs once per row, so the result holds one id per non-archived cluster,
        // and it is empty when there are none.
        return jdbcTemplate.query(GET_ACTIVE_CLUSTER_IDS, (rs, i) -> rs.getInt("id"));
    }

    @Override
    @SneakyThrows
    public Collection<SegmentDto> getClusterTopology(int id) {
        return jdbcTemplate.query(
                GET_CLUSTER_TOPOLOGY,
                new Object[] { id },
                new int[] { Types.INTEGER },
                rs -> {
                    // The extractor looks only at the first row, so an unknown id yields an empty
                    // list rather than an exception.
                    if (rs.next()) {
                        String topologyJson = rs.getString("topology");
                        return parseTopology(topologyJson);
                    } else {
                        return Collections.emptyList();
                    }
                }
        );
    }

    List<SegmentDto> parseTopology(String topologyJson) throws SQLException {
        // commons-lang3 isEmpty is true for both null and the empty string, so a NULL or empty
        // topology column maps to an empty list.
        if (isEmpty(topologyJson)) {
            return emptyList();
        } else {
            try {
                // The anonymous TypeReference takes its target type, a list of SegmentDto, from
                // the method's return type.
                return objectMapper.readValue(topologyJson, new TypeReference<>() {
                });
            } catch (JsonProcessingException e) {
                // This runs inside JdbcTemplate's extractor, so throwing SQLException lets
                // JdbcTemplate translate the parse failure into its DataAccessException hierarchy.
                throw new SQLException("Failed to parse cluster topology JSON", e);
            }
        }
    }

}
