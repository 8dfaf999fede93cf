/*
 * Checks the session endpoints of two registered clusters, one on a version 6 and one on a version
 * 7 server, whose snapshots sit in different tables, adcc.session and adcc.session_v7. The setup
 * seeds the snapshots once, and the tests then list and filter them, count them by state,
 * terminate a session on the server itself and look up a session's last query, with the terminate
 * audited.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.time.Instant;
import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /api/clusters/{id}/sessions: the session snapshots of a version 6 and a version 7 cluster,
 * the filters of ClusterSessionPredicateFactoryImpl, counters, terminating a session on the
 * cluster, and the last query of a session.
 */
class ClusterSessionsTest extends ClusterTestSupport {
    private int s6;
    private int s7;

    @BeforeEach
    void clustersWithSessions() {
        // Registration and seeding run only while s6 is missing; later tests reuse the same rows
        // and only read the ids back.
        if (jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.cluster WHERE cluster_name = 's6'", Integer.class) > 0) {
            s6 = clusterId("s6");
            s7 = clusterId("s7");
            return;
        }
        Caller admin = admin();
        s6 = registerCluster(admin, "s6", adb6, "postgres");
        s7 = registerCluster(admin, "s7", adb7, "postgres");
        // Session 7 is active and waits on session 8 for a lock, 8 is idle and 9 is idle in a
        // transaction, each with its own user, application and tags, so every filter below picks a
        // different subset.
        jdbcTemplate.update("INSERT INTO adcc.session (cluster_id, session_id, datetime, session_state, username, database, session_start,"
                + " idle_time, query_text, application_name, tags, resource_group, waiting_reason, waiting_for_session_id) VALUES"
                + " (?, 7, now(), 'ACTIVE', 'gpadmin', 'postgres', '2026-01-01 10:00:00', 0, 'SELECT pg_sleep(100)', 'psql',"
                + "  '{\"team\": \"a\"}', 'default_group', 'lock', 8),"
                + " (?, 8, now(), 'IDLE', 'alice', 'postgres', '2026-01-01 11:00:00', 30, 'SELECT 1', 'report-app', NULL,"
                + "  'default_group', NULL, NULL),"
                + " (?, 9, now(), 'IDLE_IN_TRANSACTION', 'bob', 'db1', '2026-01-01 12:00:00', 10, 'BEGIN', 'report-app',"
                + "  '{\"team\": \"b\"}', 'admin_group', NULL, NULL)", s6, s6, s6);
        jdbcTemplate.update("INSERT INTO adcc.session_v7 (cluster_id, session_id, datetime, session_state, username, database,"
                + " session_start, idle_time, query_text, application_name, tags, resource_group) VALUES"
                + " (?, 17, now(), 'ACTIVE', 'carol', 'postgres', '2026-01-01 10:00:00', 0, 'SELECT 2', 'psql', NULL, 'default_group')",
                s7);
    }

    @Test
    void listsAndFiltersSessionsPerVersion() {
        Caller admin = admin();
        assertThat(sessionIds(admin, s6, "")).containsExactlyInAnyOrder(7, 8, 9);
        JsonNode first = json(admin.get("/api/clusters/" + s6 + "/sessions?sessionId=7")).get("sessions").get(0);
        assertThat(first.get("state").asText()).isEqualTo("ACTIVE");
        assertThat(first.get("tags").toString()).isEqualTo("{\"team\":\"a\"}");
        assertThat(first.get("waitingReason").asText()).isEqualTo("lock");
        // A start stored as 10:00 comes back as epoch milliseconds for 10:00 UTC.
        assertThat(first.get("sessionStart").asLong()).isEqualTo(Instant.parse("2026-01-01T10:00:00Z").toEpochMilli());

        assertThat(sessionIds(admin, s6, "state=IDLE")).containsExactly(8);
        // Text filters match part of the value regardless of case: ALI finds session 8's user, and
        // REPORT finds both report-app sessions.
        assertThat(sessionIds(admin, s6, "username=ALI")).containsExactly(8);
        assertThat(sessionIds(admin, s6, "queryText=sleep")).containsExactly(7);
        assertThat(sessionIds(admin, s6, "applicationName=REPORT")).containsExactlyInAnyOrder(8, 9);
        // A bare tag key matches any session carrying that key, while key:value also needs the
        // value, so team:b leaves only 9.
        assertThat(sessionIds(admin, s6, "tags=team")).containsExactlyInAnyOrder(7, 9);
        assertThat(sessionIds(admin, s6, "tags=team:b")).containsExactly(9);
        // Range bounds are epoch seconds: from 10:30 drops the 10:00 session, and to 11:00 still
        // keeps the session started at 11:00, so the upper bound is inclusive.
        assertThat(sessionIds(admin, s6, "sessionStartRange.from=" + Instant.parse("2026-01-01T10:30:00Z").getEpochSecond()))
                .containsExactlyInAnyOrder(8, 9);
        assertThat(sessionIds(admin, s6, "sessionStartRange.to=" + Instant.parse("2026-01-01T11:00:00Z").getEpochSecond()))
                .containsExactlyInAnyOrder(7, 8);
        assertThat(sessionIds(admin, s6, "waitingReason=lock&waitingForSessionId=8")).containsExactly(7);
        // Descending by user name puts the three users in the order of sessions 7, 9 and 8.
        assertThat(sessionIds(admin, s6, "sortColumn=username&sortDirection=DESC")).containsExactly(7, 9, 8);
        // Ascending by start, skipping one and taking one, gives the second start, 11:00, which is
        // session 8.
        assertThat(sessionIds(admin, s6, "sortColumn=sessionStart&limit=1&offset=1")).containsExactly(8);

        assertThat(sessionIds(admin, s7, "")).containsExactly(17);
        // Counters group the snapshot by state; the version 7 cluster counts its one active
        // session and zero for the other states.
        assertThat(json(admin.get("/api/clusters/" + s6 + "/sessions/counters")).toString())
                .isEqualTo("{\"active\":1,\"idle\":1,\"idleInTransaction\":1}");
        assertThat(json(admin.get("/api/clusters/" + s7 + "/sessions/counters")).toString())
                .isEqualTo("{\"active\":1,\"idle\":0,\"idleInTransaction\":0}");

        HttpResponse<String> invalid = admin.get("/api/clusters/" + s6 + "/sessions?sortColumn=pid&state=SLEEPING");
        assertThat(invalid.statusCode()).isEqualTo(400);
        assertThat(json(invalid).get("errors").findValuesAsText("field")).containsExactlyInAnyOrder("sortColumn", "state");
        assertThat(admin.get("/api/clusters/12345/sessions").statusCode()).isEqualTo(404);
        assertThat(new Caller().login("viewer", "viewer-pass1").get("/api/clusters/" + s6 + "/sessions").statusCode()).isEqualTo(403);
    }

    @Test
    void terminatesASessionOnTheCluster() {
        jdbcTemplate.update("INSERT INTO adcc.session (cluster_id, session_id, datetime, session_state, username, database)"
                + " VALUES (?, 10, now(), 'ACTIVE', 'dave', 'postgres')", s6);
        // two processes of session 10, one of session 8, and one of session 10 run by the monitoring user
        cluster(adb6).update("INSERT INTO cluster_standin.stat_activity (datname, pid, sess_id, usename, state, query, state_change) VALUES"
                + " ('postgres', 1001, 10, 'dave', 'active', 'BEGIN', now()), ('postgres', 1002, 10, 'dave', 'active', 'BEGIN', now()),"
                + " ('postgres', 1003, 8, 'alice', 'idle', 'SELECT 1', now()), ('postgres', 1004, 10, 'postgres', 'idle', '', now())");

        // The viewer is refused before anything is terminated, yet the attempt is audited as
        // DENIED below.
        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        assertThat(viewer.write("DELETE", "/api/clusters/" + s6 + "/sessions/10", null).statusCode()).isEqualTo(403);

        Caller admin = admin();
        assertThat(admin.write("DELETE", "/api/clusters/" + s6 + "/sessions/10", null).statusCode()).isEqualTo(200);
        // Both processes of session 10 run by its own user are gone, while session 8's process and
        // the monitoring user's process of session 10 remain.
        assertThat(cluster(adb6).queryForList("SELECT pid FROM cluster_standin.stat_activity ORDER BY pid", Integer.class))
                .containsExactly(1003, 1004);
        // Termination also removes session 10 from the stored snapshot, so a second attempt finds
        // nothing and is 404.
        assertThat(sessionIds(admin, s6, "sessionId=10")).isEmpty();
        assertThat(admin.write("DELETE", "/api/clusters/" + s6 + "/sessions/10", null).statusCode()).isEqualTo(404);

        // The 403 and the success are recorded; the 404 is not.
        assertThat(auditOperations("SESSION")).extracting(row -> row.get("object_name") + " " + row.get("operation_type") + " " + row.get("result"))
                .containsExactly("10 TERMINATE DENIED", "10 TERMINATE SUCCESS");
    }

    @Test
    void givesTheLastQueryOfASession() {
        // Two queries belong to session 8 on s6 and one to a session 8 on s7, so the answer must
        // stay within the requested cluster.
        jdbcTemplate.update("INSERT INTO adcc.query (queryid, label, status, cluster, session_id) VALUES"
                + " (1001, 'l-1001', 'DONE', ?, 8), (1002, 'l-1002', 'DONE', ?, 8), (1003, 'l-1003', 'DONE', ?, 8)", s6, s6, s7);
        Caller admin = admin();
        // Of the two queries on s6 the later one, 1002, is the last; session 7 has no queries and
        // gives 404.
        assertThat(admin.get("/api/clusters/" + s6 + "/sessions/8/last-query").body()).isEqualTo("1002");
        assertThat(admin.get("/api/clusters/" + s6 + "/sessions/7/last-query").statusCode()).isEqualTo(404);
    }

    private static List<Integer> sessionIds(final Caller caller, final int clusterId, final String query) {
        HttpResponse<String> response = caller.get("/api/clusters/" + clusterId + "/sessions?" + query);
        // The response body serves as the assertion's description, so a failing status shows the
        // server's error.
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return StreamSupport.stream(json(response).get("sessions").spliterator(), false)
                .map(session -> session.get("sessionId").asInt())
                .toList();
    }
}
