/*
 * Drives the audit endpoints over HTTP and checks the JSON they return, seeding rows straight into
 * the audit and statistics tables where no endpoint writes them. Each test first produces its own
 * entries, through log-ins, a cluster change or a posted message, then filters, sorts and opens
 * details on them, and ends with its 400 or 404 cases.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The log-in audit with its cluster-side details, the operation audit with its diffs, audit
 * messages posted by a system user, and the relation audit; all read with VIEW_AUDIT_PAGE.
 */
class AuditViewsTest extends UiHttpTestSupport {

    @Test
    void logInAuditListsFailedAndGoodLogInsWithDetails() {
        // A wrong password fails with 401 and the right one succeeds, so this user's audit holds
        // one failure followed by one success; the failure is expected under auth type ADCC and
        // the success under ADCC_LDAP.
        assertThat(new Caller().login("bob", "wrong").get("/api/jobs/names").statusCode()).isEqualTo(401);
        assertThat(new Caller().login("bob", "bob-pwd").get("/api/app/config-groups/general").statusCode()).isEqualTo(200);
        Caller admin = admin();

        JsonNode auths = json(admin.get("/api/audit/auth?username=bob&sortColumn=time&sortDirection=ASC"));
        assertThat(auths).extracting(auth -> auth.get("authType").asText() + " " + auth.get("type").asText()
                + " " + auth.get("result").asText()).containsExactly("ADCC AUTH FAILED", "ADCC_LDAP AUTH SUCCESS");
        assertThat(json(admin.get("/api/audit/auth?username=bob&result=FAILED")).get(0).get("message").asText())
                .startsWith("Bad credentials");
        // Descending by result orders the text values, so SUCCESS comes before FAILED because S
        // sorts after F.
        assertThat(json(admin.get("/api/audit/auth?username=bob&sortColumn=result&sortDirection=DESC")))
                .extracting(auth -> auth.get("result").asText()).containsExactly("SUCCESS", "FAILED");
        // A sort column outside the allowed set is a bad request, not silently ignored.
        assertThat(admin.get("/api/audit/auth?sortColumn=nope").statusCode()).isEqualTo(400);

        // a failed log-in to a cluster as 008_scheduler's audit job stores it, with its details
        int authId = jdbcTemplate.queryForObject("INSERT INTO adcc.audit_auth (time, username, host, auth_type, type, result, message)"
                + " VALUES (now(), 'etl', '10.0.0.7', 'ADB', 'AUTH', 'FAILED', 'password authentication failed') RETURNING id", Integer.class);
        // RETURNING id hands back the generated key, so the detail row can point at it through
        // auth_id and the calls below can find it.
        jdbcTemplate.update("INSERT INTO adcc.audit_auth_adb (auth_id, pid, database, port, segment, transaction, cmd_count, cluster)"
                + " VALUES (?, '4242', 'db1', 5432, '-1', 0, '3', 1)", authId);
        // This is the only row of auth type ADB, so it must come first in the filtered list.
        assertThat(json(admin.get("/api/audit/auth?authType=ADB")).get(0).get("id").asInt()).isEqualTo(authId);
        JsonNode details = json(admin.get("/api/audit/auth/" + authId + "/adb-details"));
        // The expected JSON fixes names, order and types: port stays numeric, pid, segment and
        // cmd_count stay text, the stored transaction 0 is expected as null, and cluster is not
        // part of the detail.
        assertThat(details.toString()).isEqualTo(
                "{\"pid\":\"4242\",\"database\":\"db1\",\"port\":5432,\"segment\":\"-1\",\"transaction\":null,\"cmdCount\":\"3\"}");
        // The user's first log-in is an ADCC row with no detail row, so its cluster-side details
        // are 404.
        assertThat(admin.get("/api/audit/auth/" + auths.get(0).get("id").asInt() + "/adb-details").statusCode()).isEqualTo(404);
    }

    @Test
    void operationAuditListsAClusterChangeWithItsDiffs() {
        Caller admin = admin();
        assertThat(admin.write("PUT", "/api/clusters/1/databases", "{\"databases\":[\"db1\",\"db9\"]}").statusCode()).isEqualTo(200);

        JsonNode operations = json(admin.get("/api/audit/operations?objectType=CLUSTER_DATABASES&sortColumn=operationType"));
        assertThat(operations).hasSize(1);
        JsonNode operation = operations.get(0);
        assertThat(operation.get("objectName").asText() + " " + operation.get("operationType").asText() + " "
                + operation.get("operationResult").asText() + " " + operation.get("username").asText())
                .isEqualTo("c1 UPDATE SUCCESS admin");
        // The diff holds the whole database list before and after, so the seeded db1 and db2 turn
        // into db1 and db9 in one entry named after the object type.
        assertThat(json(admin.get("/api/audit/operations/" + operation.get("id").asLong() + "/diffs")).toString())
                .isEqualTo("[{\"name\":\"CLUSTER_DATABASES\",\"oldValue\":[\"db1\",\"db2\"],\"newValue\":[\"db1\",\"db9\"]}]");

        assertThat(admin.get("/api/audit/operations/999999/diffs").statusCode()).isEqualTo(404);
        assertThat(admin.get("/api/audit/operations?objectType=NOPE").statusCode()).isEqualTo(400);
    }

    @Test
    void systemUserPostsAnAuditMessageThatIsListed() {
        // The system user is registered by a caller that has not logged in; the log-in below
        // relies on the password set here.
        assertThat(new Caller().send("PUT", "/api/clusters/c1/register-system-user/adbm",
                "{\"newPassword\":\"sys-password1\"}").statusCode()).isEqualTo(204);
        Caller system = new Caller().login("adbm", "sys-password1").header("ADCC_CLUSTER_NAME", "c1");
        String message = "{\"applicationType\":\"ADBM\",\"userName\":\"operator\",\"hostname\":\"adbm-host\","
                + "\"xForwardedFor\":\"10.1.1.1\",\"session\":\"s-1\",\"operationType\":\"CREATE\","
                + "\"operationTime\":\"2024-05-01T10:00:00\",\"objectName\":\"backup-store\",\"entity\":\"STORAGE\","
                + "\"diffs\":[{\"name\":\"path\",\"oldValue\":null,\"newValue\":\"/backups\"}]}";
        assertThat(system.write("POST", "/api/audit/operations", message).body()).isEqualTo("true");
        // Only the entity changes, to SESSION, and that alone makes the message a bad request; the
        // replace touches nothing else because STORAGE appears only there.
        assertThat(system.write("POST", "/api/audit/operations", message.replace("STORAGE", "SESSION")).statusCode())
                .isEqualTo(400);
        // The same message from the viewer account is refused with 403, so posting depends on who
        // is logged in, not on the body.
        assertThat(new Caller().login("viewer", "viewer-pass1").write("POST", "/api/audit/operations", message).statusCode())
                .isEqualTo(403);

        Caller admin = admin();
        JsonNode operations = json(admin.get("/api/audit/operations?applicationType=ADBM"));
        assertThat(operations).hasSize(1);
        JsonNode operation = operations.get(0);
        // User, host and session are taken from the message fields userName, hostname and session,
        // not from the system account that posted it.
        assertThat(operation.get("objectName").asText() + " " + operation.get("objectType").asText() + " "
                + operation.get("operationType").asText() + " " + operation.get("username").asText() + " "
                + operation.get("hostName").asText() + " " + operation.get("session").asText())
                .isEqualTo("backup-store STORAGE CREATE operator adbm-host s-1");
        assertThat(jdbcTemplate.queryForObject("SELECT x_forwarded_for FROM adcc.audit_operation WHERE id = ?", String.class,
                operation.get("id").asLong())).isEqualTo("10.1.1.1");
        assertThat(json(admin.get("/api/audit/operations/" + operation.get("id").asLong() + "/diffs")).toString())
                .isEqualTo("[{\"name\":\"path\",\"oldValue\":null,\"newValue\":\"/backups\"}]");
    }

    @Test
    void relationAuditPerClusterSecuredPerUserAndDetailed() {
        // Cluster 1 gets t1 accessed 5 times today and 7 times three days ago, plus t2 twice
        // today; cluster 2 gets t3, which the per-cluster views must leave out.
        jdbcTemplate.update("INSERT INTO adcc.relation_statistic (date, backend_server, cluster, database, schema, relation,"
                + " username, total_count_per_day, last_access_at) VALUES"
                + " (current_date, 1, 1, 'db1', 'public', 't1', 'alice', 5, now()),"
                + " (current_date - 3, 1, 1, 'db1', 'public', 't1', 'bob', 7, now() - interval '3 day'),"
                + " (current_date, 1, 1, 'db1', 'public', 't2', 'alice', 2, now()),"
                + " (current_date, 1, 2, 'db3', 'public', 't3', 'alice', 4, now())");
        Caller admin = admin();

        // With timesAccessed=week both t1 rows fall inside the window and add up, 5 + 7 = 12,
        // while t2 keeps its 2; descending order puts t1 first.
        assertThat(json(admin.get("/api/audit/relations/clusters/1?timesAccessed=week&sortColumn=timeAccessed&sortDirection=DESC")))
                .extracting(row -> row.get("relation").asText() + " " + row.get("timeAccessed").asLong())
                .containsExactly("t1 12", "t2 2");
        // Without timesAccessed only today's t1 row counts, giving 5 instead of 12.
        assertThat(json(admin.get("/api/audit/relations/clusters/1?relation=t1")))
                .extracting(row -> row.get("timeAccessed").asLong()).containsExactly(5L);
        // Per user, timeAccessed uses the same default window while totalAccessed sums every day:
        // the user seen today has 5 and 5, the one seen three days ago 0 and 7.
        assertThat(json(admin.get("/api/audit/relations/clusters/1/secured?relation=t1&sortColumn=username&sortDirection=ASC")))
                .extracting(row -> row.get("username").asText() + " " + row.get("timeAccessed").asInt() + " "
                        + row.get("totalAccessed").asLong())
                .containsExactly("alice 5 5", "bob 0 7");
        // The per-user view crosses clusters, so the relation on cluster 2 appears beside the two
        // on cluster 1.
        assertThat(json(admin.get("/api/audit/relations/users/alice?sortDirection=ASC")))
                .extracting(row -> row.get("cluster").asInt() + " " + row.get("relation").asText())
                .containsExactlyInAnyOrder("1 t1", "1 t2", "2 t3");
        JsonNode detailed = json(admin.get("/api/audit/relations/clusters/1/db1/public/t2"));
        // t2 has one row of 2 accesses today, which also falls in this week and this month, so all
        // three totals are 2.
        assertThat(detailed.get("name").asText() + " " + detailed.get("timeAccessedTotal").toString())
                .isEqualTo("t2 {\"toDay\":2,\"thisWeek\":2,\"thisMonth\":2}");
        assertThat(admin.get("/api/audit/relations/clusters/1/db1/public/none").statusCode()).isEqualTo(404);
        assertThat(admin.get("/api/audit/relations/clusters/1?sortColumn=nope").statusCode()).isEqualTo(400);
    }

    @Test
    void auditIsNotShownWithoutTheAuthority() {
        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        // The viewer account is logged in but is refused every audit area with 403 rather than
        // given an empty list.
        assertThat(viewer.get("/api/audit/auth").statusCode()).isEqualTo(403);
        assertThat(viewer.get("/api/audit/operations").statusCode()).isEqualTo(403);
        assertThat(viewer.get("/api/audit/relations/users/alice").statusCode()).isEqualTo(403);
    }
}
