/*
 * Maps one cluster connection row to a ClusterConnectionEntity by column name, decoding the
 * topology column from JSON into a list of SegmentEntity with the injected Jackson ObjectMapper. A
 * malformed topology is reported as a SQLException, so callers see it like any other row failure.
 */
package io.arenadata.adcc.scheduler.dao.mapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.scheduler.dao.entity.ClusterConnectionEntity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ClusterRowMapper implements RowMapper<ClusterConnectionEntity> {

    private final ObjectMapper objectMapper;

    @Override
    public ClusterConnectionEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new ClusterConnectionEntity(
            rs.getInt("id"),
            rs.getString("cluster_name"),
            rs.getString("jdbc_url"),
            rs.getString("username"),
            rs.getString("encrypted_password"),
            rs.getBoolean("archived"),
            parseTopology(rs.getString("topology")),
            rs.getInt("version")
        );
    }

    List<SegmentEntity> parseTopology(String topology) throws SQLException {
        // A null or empty topology column gives a null list, not an empty one.
        if(StringUtils.isEmpty(topology)) {
            return null;
        }

        try {
            return objectMapper.readValue(topology, new TypeReference<List<SegmentEntity>>() {
            });
        } catch (JsonProcessingException e) {
            // mapRow may only throw SQLException, so the Jackson error is wrapped and kept as the
            // cause.
            throw new SQLException("Failed to parse cluster topology JSON", e);
        }
    }
}
