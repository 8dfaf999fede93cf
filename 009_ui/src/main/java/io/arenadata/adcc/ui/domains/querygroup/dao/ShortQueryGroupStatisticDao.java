/*
 * Loads recent per-user statistics for one query group from ClickHouse through the helper's JDBC
 * template. The two public methods differ only in their SQL. The minute method reads the
 * per-minute table and rounds each user's average duration up. The hour method reads the hourly
 * view without rounding. Both bind the same two parameters and hand off to one private method,
 * which maps the rows and folds the per-user averages into one overall figure.
 */
package io.arenadata.adcc.ui.domains.querygroup.dao;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.ShortQueryGroupStatisticDto;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ShortQueryGroupStatisticDao {
    private final ClickhouseHelper clickhouseHelper;

    public Optional<ShortQueryGroupStatisticDto> getShortQueryGroupMinuteStatistic(int groupId,
                                                                                   Duration period) {
        // Placeholders are bound in order, group id first and then the lookback in seconds. The
        // window is measured from the database server's now().
        final String sql = "" +
                "       SELECT\n" +
                "           username \t\t\t\t         as username,\n" +
                "           sum(total_count)             as total_count,\n" +
                "           ceil(avg(duration_avg))      as duration_avg\n" +
                "       FROM short_query_group_statistic_m\n" +
                "       WHERE group_id = ?\n" +
                "            AND datetime >= now() - INTERVAL ? SECOND\n" +
                "       GROUP BY username\n";

        return getShortQueryGroupStatistic(sql, groupId, period);
    }

    public Optional<ShortQueryGroupStatisticDto> getShortQueryGroupHourStatistic(int groupId,
                                                                                 Duration period) {
        String sql = "" +
                "SELECT\n" +
                "    username,\n" +
                "    sum(total_count) AS total_count,\n" +
                "    avg(duration_avg) AS duration_avg\n" +
                "FROM short_query_group_statistic_h_view\n" +
                "WHERE group_id = ?\n" +
                "AND datetime >= now() - INTERVAL ? SECOND\n" +
                "GROUP BY username\n";

        return getShortQueryGroupStatistic(sql, groupId, period);
    }

    /**
     * Shared by both granularities. The SQL must select username, total_count and duration_avg
     * columns and take exactly two parameters in that order.
     */
    private Optional<ShortQueryGroupStatisticDto> getShortQueryGroupStatistic(String sql,
                                                                              int groupId,
                                                                              Duration period) {
        // Per-user duration averages, collected while mapping rows
        final List<Double> durationAverages = new ArrayList<>();
        final List<ShortQueryGroupStatisticDto.UserStatistic> userStats = clickhouseHelper.getJdbcTemplate()
                .query(sql, ps -> {
                    ps.setInt(1, groupId);
                    // Only whole seconds are bound and any fraction is dropped. For example,
                    // Duration.ofMinutes(15) binds 900, so rows from the last 900 seconds count.
                    ps.setLong(2, period.getSeconds());
                }, (rs, rowNum) -> {
                    // Each mapped row adds one entry here and one user statistic, so both lists
                    // always have the same size.
                    durationAverages.add(rs.getDouble("duration_avg"));
                    return new ShortQueryGroupStatisticDto.UserStatistic(
                            rs.getString("username"),
                            rs.getInt("total_count")
                    );
                });

        // No rows in the window means no statistic at all, rather than one with zero counts.
        if (userStats.isEmpty()) {
            return Optional.empty();
        }

        // This is a plain mean of the per-user averages and is not weighted by total_count. For
        // example, users averaging 10 and 30 give 20 whatever their counts. The list is non-empty
        // at this point, so the fallback value is not reached.
        final double totalAvg = durationAverages
                .stream()
                .mapToDouble(i -> i)
                .average()
                .orElse(0.0);

        return Optional.of(new ShortQueryGroupStatisticDto(totalAvg, userStats));
    }
}
