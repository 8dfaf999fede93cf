/*
 * Static helpers shared by the export DAOs. One group computes time bounds for export queries from
 * the system clock. The other builds a dynamic cluster and database filter fragment, together with
 * its argument values and JDBC types. The condition, argument and type builders each walk the same
 * map. Their outputs line up placeholder by placeholder only when all three receive the same
 * unchanged map instance, so that iteration order matches.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.util.DateTimeUtils;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class DaoUtils {

    /**
     * Upper bound for export: the current time minus delayMin. With delayMin 5 at 12:00, this
     * returns 11:55, so rows finishing after 11:55 wait for a later run.
     */
    public static LocalDateTime getExportMaxEndTime(int delayMin) {
        return LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusMinutes(delayMin);
    }

    public static Timestamp getExportMaxEndTimeAsTimestamp(int delayMin) {
        return DateTimeUtils.toTimestamp(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusMinutes(delayMin));
    }

    /**
     * Returns the later of datetime and now minus maxIntervalDays, so an export never reaches
     * further back than the window. With maxIntervalDays 7 and a datetime 30 days old, it returns
     * now minus 7 days; a datetime from yesterday is returned as is.
     */
    public static Timestamp getExportMinDatetime(Timestamp datetime, int maxIntervalDays) {
        var minDatetime = Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusDays(maxIntervalDays));
        return minDatetime.after(datetime) ? minDatetime : datetime;
    }

    /**
     * Produces one parenthesised group per cluster, joined with OR. Example: {1=[a, b], 2=[c]}
     * gives "AND ((cluster = ? AND database IN (?, ?)) OR (cluster = ? AND database IN (?)))". An
     * empty map gives an empty string, so the pattern's %s adds nothing.
     */
    public static String getExportDatabaseCondition(Map<Integer, Collection<String>> clusterDatabasesMap) {
        var conditions = clusterDatabasesMap.values().stream()
            .map(databases -> {
                String databaseCondition = databases.stream().map(val -> "?").collect(Collectors.joining(", "));
                return String.format("(cluster = ? AND database IN (%s))", databaseCondition);
            }).collect(Collectors.joining(" OR "));
        return conditions.isBlank() ? conditions : "AND (" + conditions + ")";
    }

    public static Object[] getExportDatabaseConditionArgs(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return getExportDatabaseConditionArgsList(clusterDatabasesMap).toArray();
    }

    /**
     * The order is each key followed by its databases, matching the placeholders above. For {1=[a,
     * b], 2=[c]} this gives [1, a, b, 2, c].
     */
    public static List<Object> getExportDatabaseConditionArgsList(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return clusterDatabasesMap.entrySet().stream()
            .flatMap(entry -> Stream.concat(Stream.of(entry.getKey()), entry.getValue().stream()))
            .collect(Collectors.toList());
    }

    public static int[] getExportDatabaseConditionQueryTypes(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return getExportDatabaseConditionQueryTypesList(clusterDatabasesMap).stream()
            .mapToInt(val -> val).toArray();
    }

    /**
     * Gives one INTEGER for each cluster key and one VARCHAR for each database. For {1=[a, b],
     * 2=[c]} this gives [INTEGER, VARCHAR, VARCHAR, INTEGER, VARCHAR].
     */
    public static List<Integer> getExportDatabaseConditionQueryTypesList(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return clusterDatabasesMap.values().stream()
            .flatMap(databases -> Stream.concat(Stream.of(Types.INTEGER), databases.stream().map(val -> Types.VARCHAR)))
            .collect(Collectors.toList());
    }

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private DaoUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
