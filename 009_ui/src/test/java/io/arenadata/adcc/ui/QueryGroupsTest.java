/*
 * Tests /api/query-groups on three fixture groups, checking their filters, sorting and validation.
 * The fixture is written once to Postgres, with per-user statistic rows for group 101 written to
 * the metric database. The last_submitted times put groups 101 and 103 inside the activity
 * threshold and 102 outside it. The fixture also gives group 101 a two-node plan and three
 * statistic rows of different ages, so the last-hour and last-day intervals can be compared.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /api/query-groups: active and inactive groups (activity threshold 300 minutes) with the filters of
 * QueryGroupCriteriaPredicateFactory and ClusterPredicateFactoryImpl, one group's details with its
 * plan, and its statistic from the metric database.
 */
class QueryGroupsTest extends ClusterTestSupport {

    @BeforeEach
    void groups() {
        // The rows persist between tests in the shared database, so they are inserted only when
        // adcc.query_group is still empty.
        if (jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.query_group", Integer.class) > 0) {
            return;
        }
        // Groups 101 and 103 on cluster 1 were submitted one and two minutes ago and are active;
        // 102 on cluster 2 was ten hours ago, 600 minutes, beyond the 300-minute threshold.
        jdbcTemplate.update("INSERT INTO adcc.query_group (group_id, sql_id, cluster, database, last_submitted, querytext, plantext, type)"
                + " VALUES (101, 5001, 1, 'db1', now() - interval '1 minute', 'SELECT * FROM t WHERE id = ?', 'Seq Scan on t', 'SHORT'),"
                + " (102, 5002, 2, 'db3', now() - interval '10 hour', 'SELECT count(*) FROM u', 'Aggregate', 'SHORT'),"
                + " (103, 5003, 1, 'db2', now() - interval '2 minute', 'INSERT INTO t VALUES (?)', 'Insert', 'SHORT')");
        // Node 1 lists child 2 and is the root; node 2 has NULL children, which the details return
        // as null rather than an empty list.
        jdbcTemplate.update("INSERT INTO adcc.group_plan_node (group_id, nodeid, children, nodetype, relation, schema, slice_id)"
                + " VALUES (101, 1, '{2}', 'Gather Motion', '', '', 1), (101, 2, NULL, 'Seq Scan', 't', 'public', 0)");
        // Rows are 300 s, 600 s and 7200 s old: the last hour sees the first two, and the last day
        // sees all three, 10 + 5 + 3 = 18 calls.
        clickhouse(metrics, "INSERT INTO short_query_group_statistic_m (total_count, duration_avg, group_id, username, datetime) VALUES"
                + " (10, 1.5, 101, 'alice', now() - 300), (5, 2.5, 101, 'bob', now() - 600), (3, 0.5, 101, 'alice', now() - 7200)");
    }

    @Test
    void listsActiveAndInactiveGroupsWithFilters() {
        Caller admin = admin();
        // Without a sort column the order is not asserted, hence the any-order check.
        assertThat(groupIds(admin, "active", "{}")).containsExactlyInAnyOrder(101, 103);
        assertThat(groupIds(admin, "inactive", "{}")).containsExactly(102);
        // Ascending lastSubmitted puts 103 (two minutes ago) before 101 (one minute ago).
        assertThat(groupIds(admin, "active", "{\"sortColumn\":\"lastSubmitted\",\"sortDirection\":\"ASC\"}")).containsExactly(103, 101);
        // The text filter ignores case: "insert" matches 103's INSERT.
        assertThat(groupIds(admin, "active", "{\"queryTextFilter\":\"insert\"}")).containsExactly(103);
        assertThat(groupIds(admin, "active", "{\"sqlId\":5001}")).containsExactly(101);
        // A cluster entry with databases narrows to those databases, so cluster 1 with db2 leaves
        // only 103.
        assertThat(groupIds(admin, "active", "{\"clusters\":[{\"id\":1,\"databases\":[\"db2\"]}]}")).containsExactly(103);
        // The only inactive group, 102, is on cluster 2, so restricting to cluster 1 and db1
        // empties the list; sorting by cluster is accepted.
        assertThat(groupIds(admin, "inactive", "{\"sortColumn\":\"cluster\",\"clusters\":[{\"id\":1,\"databases\":[\"db1\"]}]}")).isEmpty();

        JsonNode group = json(admin.write("POST", "/api/query-groups/active", "{\"sqlId\":5001}")).get(0);
        assertThat(group.get("sqlId").asText()).isEqualTo("5001");
        // The group's cluster carries its version along with id and name.
        assertThat(group.get("cluster").toString()).isEqualTo("{\"id\":1,\"name\":\"c1\",\"version\":6}");
        assertThat(group.get("queryText").asText()).isEqualTo("SELECT * FROM t WHERE id = ?");

        // username is not a sortable column for groups; the 400 body lists sortColumn as the only
        // failing field.
        HttpResponse<String> invalid = admin.write("POST", "/api/query-groups/active", "{\"sortColumn\":\"username\"}");
        assertThat(invalid.statusCode()).isEqualTo(400);
        assertThat(json(invalid).get("errors").findValuesAsText("field")).containsExactly("sortColumn");
    }

    @Test
    void givesDetailsAndStatisticOfAGroup() {
        Caller admin = admin();
        JsonNode details = json(admin.get("/api/query-groups/short/101/details"));
        assertThat(details.get("planText").asText()).isEqualTo("Seq Scan on t");
        assertThat(details.get("cluster").get("name").asText()).isEqualTo("c1");
        assertThat(details.get("simplifiedPlan").toString()).isEqualTo("[{\"id\":1,\"children\":[2],\"nodeType\":\"Gather Motion\","
                + "\"relation\":\"\",\"schema\":\"\",\"sliceId\":1,\"root\":true},{\"id\":2,\"children\":null,\"nodeType\":\"Seq Scan\","
                + "\"relation\":\"t\",\"schema\":\"public\",\"sliceId\":0,\"root\":false}]");
        // An unknown group id gives 404 here, unlike /api/queries, which answers 400.
        assertThat(admin.get("/api/query-groups/short/999/details").statusCode()).isEqualTo(404);

        // last hour: the minute rows, averages rounded up (2 and 3); last day: the hourly view
        assertThat(json(admin.get("/api/query-groups/short/101/statistic?interval=lastHour")).toString())
                .isEqualTo("{\"durationAvg\":2.5,\"userStatistic\":[{\"username\":\"alice\",\"totalCount\":10},"
                        + "{\"username\":\"bob\",\"totalCount\":5}]}");
        JsonNode day = json(admin.get("/api/query-groups/short/101/statistic?interval=lastDay"));
        assertThat(day.get("userStatistic").findValues("totalCount").stream().mapToInt(JsonNode::asInt).sum()).isEqualTo(18);
        // Group 102 has no statistic rows at all, which gives 404; an interval name that is not
        // supported gives 400.
        assertThat(admin.get("/api/query-groups/short/102/statistic?interval=lastWeek").statusCode()).isEqualTo(404);
        assertThat(admin.get("/api/query-groups/short/101/statistic?interval=lastYear").statusCode()).isEqualTo(400);
    }

    /**
     * Fails with the response body as the message when the status is not 200, then returns each
     * group's groupId in response order.
     */
    private static List<Integer> groupIds(final Caller caller, final String kind, final String criteria) {
        HttpResponse<String> response = caller.write("POST", "/api/query-groups/" + kind, criteria);
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return StreamSupport.stream(json(response).spliterator(), false).map(group -> group.get("groupId").asInt()).toList();
    }
}
