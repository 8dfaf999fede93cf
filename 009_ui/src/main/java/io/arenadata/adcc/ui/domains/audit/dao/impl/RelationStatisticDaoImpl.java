/*
 * Builds SQL over adcc.relation_statistic for each request and runs it through the postgres
 * JdbcTemplate. Each list method starts its argument list with the cluster id or username. It then
 * adds one placeholder and value for each filter that is present, and puts the window start,
 * filter text, sort column and direction into its template with String.format. Limit and offset go
 * last, to match the LIMIT ? OFFSET ? that ends every template. The detailed query has fixed text.
 */
package io.arenadata.adcc.ui.domains.audit.dao.impl;

import io.arenadata.adcc.ui.domains.audit.dao.RelationStatisticDao;
import io.arenadata.adcc.ui.domains.audit.dao.dto.DetailedRelationAuditDaoDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.RelationStatisticDaoDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.SecuredRelationStatisticDaoDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.RelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.SecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.UserSecuredRelationAuditCriteriaDto;
import io.arenadata.adcc.ui.domains.user.dao.dto.UserSecuredRelationStatisticDaoDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Relation access statistics from relation_statistic (one row per day, relation and user, written
 * by 001_io). Counts are summed over the window the criteria name: today ("day", the default), the
 * last 7 days ("week") or the last month ("month").
 */
@Repository
public class RelationStatisticDaoImpl implements RelationStatisticDao {

    /**
     * Each value is an SQL expression for the first counted day. If today is day 10, week gives
     * current_date - 6, which is day 4, so the window holds seven days including today; month
     * starts on the same day one month back.
     */
    private static final Map<String, String> WINDOWS = Map.of(
            "day", "current_date",
            "week", "current_date - 6",
            "month", "CAST(current_date - interval '1 month' AS date)");

    /**
     * Maps the sort names accepted from the client to columns; only these column names ever reach
     * the ORDER BY text, and any other name falls back to last_access_at.
     */
    private static final Map<String, String> RELATION_SORT_COLUMNS = Map.of(
            "database", "database",
            "schema", "schema",
            "relation", "relation",
            "lastAccess", "last_access_at",
            "timeAccessed", "times_accessed");

    /**
     * The date condition sits inside the sum, not in WHERE, so a relation accessed only before the
     * window still appears, with times_accessed 0 and its real last_access_at. The four %s slots
     * are, in order, window start, extra filters, sort column and direction.
     */
    private static final String RELATIONS_QUERY =
            "SELECT database, schema, relation, "
                    + "sum(CASE WHEN date >= %s THEN total_count_per_day ELSE 0 END) AS times_accessed, "
                    + "max(last_access_at) AS last_access_at "
                    + "FROM adcc.relation_statistic WHERE cluster = ?%s "
                    + "GROUP BY database, schema, relation ORDER BY %s %s LIMIT ? OFFSET ?";

    /**
     * total_accessed ignores the window and sums every stored day for the user.
     */
    private static final String SECURED_QUERY =
            "SELECT username, "
                    + "sum(CASE WHEN date >= %s THEN total_count_per_day ELSE 0 END) AS times_accessed, "
                    + "sum(total_count_per_day) AS total_accessed, max(last_access_at) AS last_access_at "
                    + "FROM adcc.relation_statistic WHERE cluster = ?%s "
                    + "GROUP BY username ORDER BY %s %s LIMIT ? OFFSET ?";

    /**
     * Has no cluster filter and a fixed sort column, so it has only two %s slots: window start and
     * direction.
     */
    private static final String USER_SECURED_QUERY =
            "SELECT cluster, database, schema, relation, "
                    + "sum(CASE WHEN date >= %s THEN total_count_per_day ELSE 0 END) AS times_accessed, "
                    + "sum(total_count_per_day) AS total_accessed, max(last_access_at) AS last_access_at "
                    + "FROM adcc.relation_statistic WHERE username = ? "
                    + "GROUP BY cluster, database, schema, relation ORDER BY last_access_at %s LIMIT ? OFFSET ?";

    /**
     * Unlike the list queries, these windows are calendar ones: week counts from the start of the
     * current week by date_trunc, and month from its first day. Without GROUP BY the aggregates
     * would give one row of nulls for an unknown relation; HAVING count(*) > 0 drops that row, so
     * the list comes back empty.
     */
    private static final String DETAILED_QUERY =
            "SELECT sum(CASE WHEN date >= current_date THEN total_count_per_day ELSE 0 END) AS today, "
                    + "sum(CASE WHEN date >= CAST(date_trunc('week', current_date) AS date) THEN total_count_per_day ELSE 0 END) AS week, "
                    + "sum(CASE WHEN date >= CAST(date_trunc('month', current_date) AS date) THEN total_count_per_day ELSE 0 END) AS month, "
                    + "max(last_access_at) AS last_access_at "
                    + "FROM adcc.relation_statistic WHERE cluster = ? AND database = ? AND schema = ? AND relation = ? "
                    + "HAVING count(*) > 0";

    /**
     * Used as the LIMIT when none is requested, so the whole result is returned.
     */
    private static final long ALL = Long.MAX_VALUE;

    private final JdbcTemplate jdbcTemplate;

    @Override
    public Collection<RelationStatisticDaoDto> get(final int instanceId, final RelationAuditCriteriaDto criteria) {
        // The cluster id comes first because cluster = ? is the first placeholder in the template.
        final List<Object> args = new ArrayList<>(List.of(instanceId));
        final StringBuilder where = new StringBuilder();
        // A null or empty list adds nothing. Two databases a and b add AND database IN (?, ?) and
        // the values a and b, in that order.
        Optional.ofNullable(criteria.getDatabases()).filter(databases -> !databases.isEmpty()).ifPresent(databases -> {
            where.append(" AND database IN (").append(String.join(", ", databases.stream().map(db -> "?").toList())).append(")");
            args.addAll(databases);
        });
        Optional.ofNullable(criteria.getSchema()).filter(value -> !value.isBlank()).ifPresent(value -> {
            where.append(" AND schema = ?");
            args.add(value);
        });
        Optional.ofNullable(criteria.getRelation()).filter(value -> !value.isBlank()).ifPresent(value -> {
            where.append(" AND relation = ?");
            args.add(value);
        });
        // A null sort column becomes the empty string, which is not a key, so last_access_at is
        // used.
        final String sql = String.format(RELATIONS_QUERY, window(criteria), where,
                RELATION_SORT_COLUMNS.getOrDefault(Optional.ofNullable(criteria.getSortColumn()).orElse(""), "last_access_at"),
                direction(criteria));
        // Must come after every filter value so that the limit and offset bind to the last two
        // placeholders.
        addPage(args, criteria);
        return jdbcTemplate.query(sql, (rs, rowNum) -> new RelationStatisticDaoDto(
                rs.getString("database"),
                rs.getString("schema"),
                rs.getString("relation"),
                rs.getLong("times_accessed"),
                rs.getTimestamp("last_access_at")), args.toArray());
    }

    @Override
    public Collection<SecuredRelationStatisticDaoDto> getSecured(final int instanceId, final SecuredRelationAuditCriteriaDto criteria) {
        final List<Object> args = new ArrayList<>(List.of(instanceId));
        final StringBuilder where = new StringBuilder();
        addEquals(where, args, "database", criteria.getDatabase());
        addEquals(where, args, "schema", criteria.getSchema());
        addEquals(where, args, "relation", criteria.getRelation());
        addEquals(where, args, "username", criteria.getUsername());
        // When fromAlias returns null, the sort falls back to last_access_at.
        final String sql = String.format(SECURED_QUERY, window(criteria), where,
                Optional.ofNullable(SecuredRelationAuditCriteriaDto.SortColumns.fromAlias(criteria.getSortColumn()))
                        .map(SecuredRelationAuditCriteriaDto.SortColumns::getFieldName)
                        .orElse("last_access_at"),
                direction(criteria));
        addPage(args, criteria);
        return jdbcTemplate.query(sql, (rs, rowNum) -> new SecuredRelationStatisticDaoDto(
                rs.getString("username"),
                rs.getInt("times_accessed"),
                rs.getLong("total_accessed"),
                rs.getTimestamp("last_access_at")), args.toArray());
    }

    @Override
    public Collection<UserSecuredRelationStatisticDaoDto> getUserSecured(final String username,
                                                                         final UserSecuredRelationAuditCriteriaDto criteria) {
        // There are no filters here, so the page values follow the username directly.
        final List<Object> args = new ArrayList<>(List.of(username));
        addPage(args, criteria);
        return jdbcTemplate.query(String.format(USER_SECURED_QUERY, window(criteria), direction(criteria)),
                (rs, rowNum) -> new UserSecuredRelationStatisticDaoDto(
                        rs.getInt("cluster"),
                        rs.getString("database"),
                        rs.getString("schema"),
                        rs.getString("relation"),
                        rs.getInt("times_accessed"),
                        rs.getTimestamp("last_access_at"),
                        rs.getLong("total_accessed")), args.toArray());
    }

    /**
     * Null when the relation has no statistics.
     */
    @Override
    public DetailedRelationAuditDaoDto getDetailed(final int adbId, final String database, final String schema, final String relation) {
        // The HAVING clause leaves either no row or one, so findFirst yields that row or null.
        return jdbcTemplate.query(DETAILED_QUERY, (rs, rowNum) -> new DetailedRelationAuditDaoDto(
                        rs.getLong("today"),
                        rs.getLong("week"),
                        rs.getLong("month"),
                        rs.getTimestamp("last_access_at")), adbId, database, schema, relation)
                .stream().findFirst().orElse(null);
    }

    /**
     * A null or blank value adds nothing, so an empty filter field sets no restriction; only the
     * value is bound, while the column name comes from the callers' literals.
     */
    private static void addEquals(final StringBuilder where, final List<Object> args, final String column, final String value) {
        Optional.ofNullable(value).filter(val -> !val.isBlank()).ifPresent(val -> {
            where.append(" AND ").append(column).append(" = ?");
            args.add(val);
        });
    }

    private static String window(final AuditCriteriaDto criteria) {
        // A null or unknown timesAccessed both give the day window, which is today only.
        return WINDOWS.getOrDefault(Optional.ofNullable(criteria.getTimesAccessed()).orElse("day"), WINDOWS.get("day"));
    }

    private static String direction(final AuditCriteriaDto criteria) {
        // Any value other than asc in any letter case, null included, sorts in descending order.
        return "ASC".equalsIgnoreCase(criteria.getSortDirection()) ? "ASC" : "DESC";
    }

    private static void addPage(final List<Object> args, final AuditCriteriaDto criteria) {
        // A null limit becomes ALL; the offset is passed as given.
        args.add(Optional.ofNullable(criteria.getLimit()).map(Integer::longValue).orElse(ALL));
        args.add(criteria.getOffset());
    }

    public RelationStatisticDaoImpl(@Qualifier("postgresJdbcTemplate") final JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
