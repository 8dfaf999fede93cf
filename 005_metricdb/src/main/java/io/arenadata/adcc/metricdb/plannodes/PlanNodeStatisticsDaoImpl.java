/*
 * Reads and writes plan node counts in ClickHouse through ClickhouseHelper. save batch-inserts
 * rows into the minutes table only, while get reads from whichever table or view the caller picks
 * and selects columns from the requested node types. The static map from NodeStatisticType to
 * column name is used both to build the SELECT list and to read each row, so a type missing from
 * it is neither selected nor returned.
 */
package io.arenadata.adcc.metricdb.plannodes;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.common.tools.LongRunningOperationMonitoring;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class PlanNodeStatisticsDaoImpl implements PlanNodeStatisticsDao {
    private static final String NODE_TYPE_STATISTIC_SAVE = """
            INSERT INTO node_statistic_m
            (cluster_id, datetime, broadcast_motion, redistribute_motion, dynseq_scan)
            VALUES (?, ?, ?, ?, ?)
            """;
    /**
     * The first %s takes the comma-separated column list and the second takes the table name;
     * BETWEEN keeps datetime_epoch within the bound range, inclusive at both ends.
     */
    private static final String NODE_TYPE_STATISTIC_GET = """
            SELECT toUnixTimestamp(datetime) as datetime_epoch, %s
            FROM %s
            WHERE cluster_id = ? AND datetime_epoch between ? and ?
            """;
    private static Map<NodeStatisticType, String> nodeStatisticTypeColumnNames = Map.of(
            NodeStatisticType.REDISTRIBUTE_MOTION,
            "redistribute_motion",
            NodeStatisticType.DYNSEQ_SCAN,
            "dynseq_scan",
            NodeStatisticType.BROADCAST_MOTION,
            "broadcast_motion"
    );

    private final ClickhouseHelper clickhouseHelper;

    public PlanNodeStatisticsDaoImpl(ClickhouseHelper clickhouseHelper) {
        this.clickhouseHelper = clickhouseHelper;
    }

    @Override
    public Map<NodeStatisticType, Map<Long, Integer>> get(NodeStatisticTable table, int clusterId, long startTimeSeconds, long endTimeSeconds, Set<NodeStatisticType> requestedNodeTypes) {
        // Types without a column are dropped, so {DYNSEQ_SCAN, BROADCAST_MOTION} yields
        // "dynseq_scan, broadcast_motion" in set iteration order.
        String nodeTypeColumns = requestedNodeTypes.stream()
            .map(nodeStatisticTypeColumnNames::get)
            .filter(Objects::nonNull)
            .collect(Collectors.joining(", "));

        return clickhouseHelper.getJdbcTemplate().query(
                NODE_TYPE_STATISTIC_GET.formatted(nodeTypeColumns, table.getValue())
                , new Object[]{clusterId, startTimeSeconds, endTimeSeconds},
                new int[]{Types.INTEGER, Types.BIGINT, Types.BIGINT},
                (ResultSet rs) -> {
                    // A type appears only if at least one row came back. A NULL column reads as 0
                    // under JDBC getInt, and a repeated timestamp overwrites the earlier value.
                    // For example, a row (60, redistribute_motion 3) with REDISTRIBUTE_MOTION
                    // requested yields {REDISTRIBUTE_MOTION: {60: 3}}.
                    Map<NodeStatisticType, Map<Long, Integer>> result = new EnumMap<>(NodeStatisticType.class);
                    while (rs.next()) {
                        long timestamp = rs.getLong("datetime_epoch");
                        for (NodeStatisticType nodeType : requestedNodeTypes) {
                            String columnName = nodeStatisticTypeColumnNames.get(nodeType);
                            if (columnName == null) {
                                continue;
                            }

                            result.computeIfAbsent(nodeType, type -> new HashMap<>()).put(timestamp, rs.getInt(columnName));
                        }
                    }

                    return result;
                });
    }

    @LongRunningOperationMonitoring(operation = NODE_TYPE_STATISTIC_SAVE)
    @Override
    public void save(Collection<PlanNodeStatisticDaoDto> dtoCollection) {
        // Skips the call for an empty batch, where the helper would also return early.
        if (dtoCollection.isEmpty()) {
            return;
        }

        // Parameter indexes follow the column order of NODE_TYPE_STATISTIC_SAVE, and the datetime
        // goes in as epoch seconds through setDateTimeUtc.
        clickhouseHelper.batchUpdate(NODE_TYPE_STATISTIC_SAVE, dtoCollection, (ps, dto) -> {
            ps.setInt(1, dto.getClusterId());
            ClickhouseHelper.setDateTimeUtc(ps, 2, dto.getDateTime());
            ps.setInt(3, dto.getBroadcastMotion());
            ps.setInt(4, dto.getRedistributeMotion());
            ps.setInt(5, dto.getDynamicSeqScan());
        });
    }
}
