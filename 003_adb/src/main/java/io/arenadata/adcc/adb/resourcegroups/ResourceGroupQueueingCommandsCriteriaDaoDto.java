/*
 * A Lombok @Data bean that callers fill in, which a version DAO then asks to extend its SQL in
 * place. buildQueueingCommandsCriteria appends SQL text and, in the same order, one value and one
 * JDBC type per placeholder, so the three outputs stay aligned for JdbcTemplate. The private
 * helpers keep that alignment for each condition they add.
 */
package io.arenadata.adcc.adb.resourcegroups;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filters, sorting and paging for the commands queueing in a resource group. Unset (null) values
 * add nothing.
 */
@Data
@NoArgsConstructor
public class ResourceGroupQueueingCommandsCriteriaDaoDto {
    /**
     * API name of the sort column, see ResourceGroupQueueingSortColumnName.
     */
    private String sortColumn;
    private String database;
    private Integer sessionId;
    private Integer pid;
    private String username;
    private String command;
    /**
     * Each entry is "key" (the tag is present) or "key: value" (the tag has this value).
     */
    private List<String> tags;
    private Integer limit;
    private Integer offset;
    private String sortDirection;

    /**
     * Appends "AND ..." conditions, then ORDER BY, LIMIT and OFFSET to a query over
     * get_stat_activity() that already has a WHERE clause and ends with a space. Every value is
     * added to args with its type in argTypes. Database, user name and command match as
     * case-insensitive substrings; session id and pid exactly; tags are matched against the
     * "key=value;key=value" text of the tags column. sortKeyToColumn turns the API sort name into
     * a column; a name it lacks gives no ORDER BY.
     */
    public void buildQueueingCommandsCriteria(StringBuilder sql,
                                              List<Object> args,
                                              List<Integer> argTypes,
                                              Map<String, String> sortKeyToColumn) {
        // Blank strings count as unset, just like null. The Integer filters have no blank case.
        if (database != null && !database.isBlank()) {
            // The pattern comes from SqlLikePatternUtil; ILIKE makes the comparison
            // case-insensitive in the database.
            addCondition(sql, args, argTypes, "datname ILIKE ?", likePattern(database), Types.VARCHAR);
        }
        if (sessionId != null) {
            addCondition(sql, args, argTypes, "sess_id = ?", sessionId, Types.INTEGER);
        }
        if (pid != null) {
            addCondition(sql, args, argTypes, "pid = ?", pid, Types.INTEGER);
        }
        if (username != null && !username.isBlank()) {
            addCondition(sql, args, argTypes, "usename ILIKE ?", likePattern(username), Types.VARCHAR);
        }
        if (command != null && !command.isBlank()) {
            addCondition(sql, args, argTypes, "query ILIKE ?", likePattern(command), Types.VARCHAR);
        }
        if (tags != null) {
            // Each tag adds its own EXISTS condition, so every listed tag must match. An empty
            // list adds nothing.
            tags.forEach(tag -> addTagCondition(sql, args, argTypes, tag));
        }

        // Only a column taken from the map reaches the SQL text, never the caller's string.
        // Example: in version 6, queueingDuration becomes rsgqueueduration, and an unknown key
        // gives null and no ORDER BY.
        String sortSqlColumn = sortColumn == null ? null : sortKeyToColumn.get(sortColumn);
        if (sortSqlColumn != null) {
            // Any direction other than DESC in any case, null included, sorts ascending.
            sql.append("ORDER BY ").append(sortSqlColumn)
                    .append("DESC".equalsIgnoreCase(sortDirection) ? " DESC " : " ASC ");
        }
        if (limit != null) {
            // LIMIT is appended before OFFSET, matching the order of args. Example: limit 20 and
            // offset 40 add the values 20 then 40.
            sql.append("LIMIT ? ");
            args.add(limit);
            argTypes.add(Types.INTEGER);
        }
        if (offset != null) {
            sql.append("OFFSET ? ");
            args.add(offset);
            argTypes.add(Types.INTEGER);
        }
    }

    private static void addTagCondition(StringBuilder sql, List<Object> args, List<Integer> argTypes, String tag) {
        // Splits the tags text on ';' and compares the trimmed part before the first '=' with the
        // key. The condition is left open so that a value test can follow.
        String tagEntries = "EXISTS (SELECT 1 FROM unnest(string_to_array(tags, ';')) AS tag " +
                "WHERE trim(split_part(tag, '=', 1)) = ?";
        int separator = tag.indexOf(':');
        // Without a colon, the whole entry is the key. Example: "team" binds one parameter and
        // matches any row that has a team tag, whatever its value.
        if (separator < 0) {
            addCondition(sql, args, argTypes, tagEntries + ")", tag.trim(), Types.VARCHAR);
            return;
        }
        // With a colon, as in "team: dwh", the key "team" is bound first and the value "dwh"
        // second, matching the two placeholders in order. Only the first colon splits, so the
        // value may contain more colons.
        addCondition(sql, args, argTypes, tagEntries + " AND trim(substr(tag, strpos(tag, '=') + 1)) = ?)",
                tag.substring(0, separator).trim(), Types.VARCHAR);
        args.add(tag.substring(separator + 1).trim());
        argTypes.add(Types.VARCHAR);
    }

    private static void addCondition(StringBuilder sql, List<Object> args, List<Integer> argTypes,
                                     String condition, Object value, int type) {
        // Every condition starts with AND and ends with a space, which is why the caller's query
        // must already hold a WHERE clause and a trailing space.
        sql.append("AND ").append(condition).append(' ');
        args.add(value);
        argTypes.add(type);
    }

    private static String likePattern(String value) {
        return SqlLikePatternUtil.toLikePattern(value, SqlLikePatternUtil.Options.KEEP_CASE);
    }
}
