/*
 * Reads one page of daily per-relation access statistics from the PostgreSQL
 * adcc.relation_statistic table for export. getExport fills the two %s slots of the base query
 * with a keyset condition built from the last row of the previous page and with a cluster/database
 * filter from DaoUtils. It then collects arguments and SQL types in the order the placeholders
 * appear: upper date bound, keyset values, filter values, row limit. Rows come back sorted by the
 * seven key columns, the order the keyset condition relies on, and createExportEntity maps each
 * one.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.RelationStatisticDao;
import io.arenadata.adcc.scheduler.dao.entity.RelationStatisticEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportRelationStatisticDto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RelationStatisticDaoImpl implements RelationStatisticDao {
    /**
     * The first %s takes the keyset condition and the second the database filter; the keyset one
     * is empty on the first page. The ORDER BY lists the same seven columns the keyset condition
     * compares, so each page continues where the previous one ended.
     */
    private final static String GET_RELATION_STATISTIC_QUERY = "SELECT     \"date\",     backend_server,     cluster,     database,     \"schema\",     relation,     username,     total_count_per_day,     last_access_at FROM adcc.relation_statistic WHERE \"date\" < ?  %s  %s ORDER BY date, backend_server, cluster, database, schema, relation, username LIMIT ?";
    /**
     * Seven key types expanded to 28 entries (1+2+...+7), one per placeholder of the keyset
     * condition, with TIMESTAMP first because every OR branch starts with the date comparison.
     */
    private final static List<Integer> GET_RELATION_STATISTIC_QUERY_TYPES = toCumulativeTale(List.of(
            Types.TIMESTAMP,
            Types.INTEGER,
            Types.INTEGER,
            Types.VARCHAR,
            Types.VARCHAR,
            Types.VARCHAR,
            Types.VARCHAR
    ));
    private final JdbcTemplate jdbcTemplate;

    public RelationStatisticDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Collection<RelationStatisticEntity> getExport(@Nullable ExportRelationStatisticDto exportDto,
                                                         Map<Integer, Collection<String>> clusterDatabasesMap,
                                                         int limit,
                                                         int intervalDays,
                                                         int delayMin) {
        // With no clusters to filter on, no query is run and an empty page is returned.
        if (clusterDatabasesMap.isEmpty()) {
            return List.of();
        }
        final String query = String.format(GET_RELATION_STATISTIC_QUERY,
                nextPageConditionQuery(exportDto),
                DaoUtils.getExportDatabaseCondition(clusterDatabasesMap));

        // args and argTypes must stay index-aligned with the placeholders: date bound, keyset,
        // database filter, then LIMIT; changing the order of these calls breaks the binding.
        final ArrayList<Object> args = new ArrayList<>();
        final List<Integer> argTypes = new ArrayList<>();
        // The upper bound for "date" is only the date part of
        // DaoUtils.getExportMaxEndTime(delayMin), bound as DATE.
        args.add(DaoUtils.getExportMaxEndTime(delayMin).toLocalDate());
        argTypes.add(Types.DATE);
        args.addAll(nextPageConditionArgs(exportDto, intervalDays));
        argTypes.addAll(nextPageConditionArgsTypes(exportDto));
        args.addAll(DaoUtils.getExportDatabaseConditionArgsList(clusterDatabasesMap));
        argTypes.addAll(DaoUtils.getExportDatabaseConditionQueryTypesList(clusterDatabasesMap));
        args.add(limit);
        argTypes.add(Types.INTEGER);
        return jdbcTemplate.query(query,
                args.toArray(),
                argTypes.stream().mapToInt(value -> value).toArray(),
                (resultSet, i) -> createExportEntity(resultSet));
    }

    private RelationStatisticEntity createExportEntity(ResultSet resultSet) throws SQLException {
        return new RelationStatisticEntity(
                resultSet.getDate("date"),
                resultSet.getInt("backend_server"),
                resultSet.getInt("cluster"),
                resultSet.getString("database"),
                resultSet.getString("schema"),
                resultSet.getString("relation"),
                resultSet.getString("username"),
                resultSet.getInt("total_count_per_day"),
                resultSet.getTimestamp("last_access_at")
        );
    }

    /**
     * A null exportDto means the first page, so no condition is added. Otherwise each OR branch
     * fixes a longer prefix of the sort key as equal and asks for the next column to be greater,
     * selecting rows strictly after the last exported tuple in ORDER BY order.
     */
    private String nextPageConditionQuery(ExportRelationStatisticDto exportDto) {
        return exportDto != null ?
                        " AND ("
                        + "     date > ? "
                        + "    OR (date = ? AND backend_server > ?) "
                        + "    OR (date = ? AND backend_server = ? AND cluster > ?) "
                        + "    OR (date = ? AND backend_server = ? AND cluster = ? AND database > ?) "
                        + "    OR (date = ? AND backend_server = ? AND cluster = ? AND database = ? AND schema > ?) "
                        + "    OR (date = ? AND backend_server = ? AND cluster = ? AND database = ? AND schema = ? AND relation > ?) "
                        + "    OR (date = ? AND backend_server = ? AND cluster = ? AND database = ? AND schema = ? AND relation = ? AND username > ?) "
                        + ") " : "";
    }

    private List<Object> nextPageConditionArgs(ExportRelationStatisticDto exportDto, int intervalDays) {
        if (exportDto == null) {
            return List.of();
        }
        // The date compared in the keyset condition is derived by DaoUtils from the last exported
        // date and intervalDays rather than used as is.
        final Timestamp minDate = DaoUtils.getExportMinDatetime(new Timestamp(exportDto.getLastDate().getTime()), intervalDays);
        final List<Object> args = List.of(
                minDate,
                exportDto.getLastBackendServer(),
                exportDto.getLastCluster(),
                exportDto.getLastDatabase(),
                exportDto.getLastSchema(),
                exportDto.getLastRelation(),
                exportDto.getLastUsername()
        );
        // Repeats values to match the branch layout: date for the first branch, date and backend
        // server for the second, up to all seven for the last, 28 values in total.
        return toCumulativeTale(args);
    }

    private List<Integer> nextPageConditionArgsTypes(ExportRelationStatisticDto exportDto) {
        if (exportDto == null) {
            return List.of();
        }
        // Shared constant list whose 28 types line up with the values from nextPageConditionArgs.
        return GET_RELATION_STATISTIC_QUERY_TYPES;
    }

    // Concatenates every prefix of the list: [a, b, c] -> [a, a, b, a, b, c]
    private static <T> List<T> toCumulativeTale(List<T> list) {
        final ArrayList<T> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j <= i; j++) {
                result.add(list.get(j));
            }
        }
        return result;
    }
}
