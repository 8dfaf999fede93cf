/*
 * Helpers that build the time bounds and SQL filter fragments used by export queries. The time
 * methods read the shared system clock. The three map-based methods must receive the same map,
 * because they emit placeholders, bind values and JDBC types in one matching order.
 */
package io.arenadata.adcc.querydb.util;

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

import lombok.experimental.UtilityClass;

@UtilityClass
public class DaoUtils {

    /**
     * Gives the latest end time an export may include: the current time on the shared clock, moved
     * back by delayMin minutes.
     */
    public static LocalDateTime getExportMaxEndTime(int delayMin) {
        return LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusMinutes(delayMin);
    }

    public static Timestamp getExportMaxEndTimeAsTimestamp(int delayMin) {
        return DateTimeUtils.toTimestamp(getExportMaxEndTime(delayMin));
    }

    /**
     * Returns the later of the given start and "now minus maxIntervalDays", so the look-back never
     * reaches further than that many days. For example, with maxIntervalDays 7 and a datetime 10
     * days ago, the result is 7 days ago; a datetime 2 days ago is returned unchanged.
     */
    public static Timestamp getExportMinDatetime(Timestamp datetime, int maxIntervalDays) {
        Timestamp minDatetime = Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK)
            .minusDays(maxIntervalDays));
        return minDatetime.after(datetime) ? minDatetime : datetime;
    }

    /**
     * Builds one group per cluster with one "?" per database, joined by OR. For {1:[a,b], 2:[c]}
     * the result is "AND ((cluster = ? AND database IN (?, ?)) OR (cluster = ? AND database IN
     * (?)))".
     */
    public static String getExportDatabaseCondition(Map<Integer, Collection<String>> clusterDatabasesMap) {
        String conditions = clusterDatabasesMap.values().stream()
                .map(databases -> {
                    return String.format(
                        "(cluster = ? AND database IN (%s))",
                        databases.stream()
                            .map(val -> "?")
                            .collect(Collectors.joining(", "))
                    );
                })
                .collect(Collectors.joining(" OR "));
        // Only an empty map gives a blank string; the empty string is returned so the caller
        // appends no filter.
        return conditions.isBlank() ? conditions : "AND (" + conditions + ")";
    }

    public static Object[] getExportDatabaseConditionArgs(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return getExportDatabaseConditionArgsList(clusterDatabasesMap).toArray();
    }

    /**
     * Flattens the map into bind values in the same order as the placeholders, each key followed
     * by its databases, e.g. [1, a, b, 2, c] for the example above.
     */
    public static List<Object> getExportDatabaseConditionArgsList(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return clusterDatabasesMap.entrySet().stream()
                .flatMap(entry -> Stream.concat(
                        Stream.of(entry.getKey()),
                        entry.getValue().stream()
                )).collect(Collectors.toList());
    }

    public static int[] getExportDatabaseConditionQueryTypes(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return getExportDatabaseConditionQueryTypesList(clusterDatabasesMap).stream()
            .mapToInt(val -> val)
            .toArray();
    }

    /**
     * Gives the matching JDBC types, INTEGER for each cluster and VARCHAR for each database, so
     * the list lines up index by index with the argument list.
     */
    public static List<Integer> getExportDatabaseConditionQueryTypesList(Map<Integer, Collection<String>> clusterDatabasesMap) {
        return clusterDatabasesMap.values().stream()
            .flatMap(databases -> Stream.concat(
                Stream.of(Types.INTEGER),
                databases.stream().map(val -> Types.VARCHAR)
            )).collect(Collectors.toList());
    }

}
