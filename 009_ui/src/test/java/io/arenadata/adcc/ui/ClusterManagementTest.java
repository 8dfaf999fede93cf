/*
 * Exercises the write side of cluster management end to end: each call goes through HTTP, and its
 * effect is checked in the adcc tables, in the commands the cluster agent is expected to receive,
 * and in the audit rows read by auditOperations. The methods share one database and run in a fixed
 * order, because recreate, run last, archives every active cluster of the test server and would
 * otherwise leave the earlier clusters archived.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Cluster management (ClusterRestController, ExportMetricsRestController): create, update,
 * databases, default, archive/activate, GUCs through the agent, connection by name, export
 * databases, recreate, delete; each audited as a CLUSTER operation.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClusterManagementTest extends ClusterTestSupport {

    @Test
    @Order(1)
    void createsUpdatesArchivesAndDeletesClusters() {
        Caller admin = admin();
        agentOf("m6");
        int m6 = registerCluster(admin, "m6", adb6, "postgres");
        int m7 = registerCluster(admin, "m7", adb7, "postgres", adb7);
        // The version column is filled from the server each cluster connects to, 6 or 7.
        assertThat(jdbcTemplate.queryForList("SELECT cluster_name || ' ' || version FROM adcc.cluster WHERE id IN (?, ?) ORDER BY 1",
                String.class, m6, m7)).containsExactly("m6 6", "m7 7");

        // The name M6 clashes with the existing m6, so names are compared without case, and the
        // error quotes the name as m6.
        HttpResponse<String> duplicate = admin.write("POST", "/api/clusters", body(Map.of("name", "M6", "databases", List.of(),
                "connection", Map.of("url", PG + adb6, "username", "postgres", "password", ""))));
        assertThat(duplicate.statusCode()).isEqualTo(400);
        assertThat(duplicate.body()).contains("cluster named \\\"m6\\\" already exists");

        // update without a new password keeps the stored one and stores the topology
        String password = jdbcTemplate.queryForObject("SELECT encrypted_password FROM adcc.cluster WHERE id = ?", String.class, m7);
        // With passwordChanged false and a blank password, the encrypted password must stay
        // exactly the same, and the same call stores the cluster topology read from the server.
        assertThat(admin.write("PUT", "/api/clusters/" + m7, body(Map.of("archived", false, "connection",
                Map.of("url", PG + adb7, "username", "postgres", "password", "", "passwordChanged", false)))).statusCode()).isEqualTo(200);
        assertThat(jdbcTemplate.queryForObject("SELECT encrypted_password FROM adcc.cluster WHERE id = ?", String.class, m7))
                .isEqualTo(password);
        assertThat(jdbcTemplate.queryForObject("SELECT topology::text FROM adcc.cluster WHERE id = ?", String.class, m7))
                .contains("\"hostname\": \"sdw1\"", "\"segmentId\": 1");

        assertThat(admin.write("PUT", "/api/clusters/" + m7 + "/databases", "{\"databases\":[\"" + adb7 + "\",\"template1\"]}")
                .statusCode()).isEqualTo(200);
        assertThat(jdbcTemplate.queryForList("SELECT database FROM adcc.cluster_database WHERE cluster_id = ? ORDER BY 1", String.class, m7))
                .containsExactly("template1", adb7);

        assertThat(admin.write("PUT", "/api/clusters/" + m7 + "/default", null).statusCode()).isEqualTo(200);
        // Making m7 the default leaves it as the only default cluster, so the flag moves instead
        // of being added.
        assertThat(jdbcTemplate.queryForList("SELECT id FROM adcc.cluster WHERE is_default", Integer.class)).containsExactly(m7);

        // archiving turns the metrics off through the cluster's agent
        assertThat(admin.write("PUT", "/api/clusters/" + m6 + "/archive", null).statusCode()).isEqualTo(200);
        assertThat(agentCalls).containsExactly("gpconfig -c adcc.enable_metrics -v false", "gpstop -u");
        // A second archive, and making an archived cluster the default, are both refused;
        // activation then clears the archived flag.
        assertThat(admin.write("PUT", "/api/clusters/" + m6 + "/archive", null).statusCode()).isEqualTo(400);
        assertThat(admin.write("PUT", "/api/clusters/" + m6 + "/default", null).statusCode()).isEqualTo(400);
        assertThat(admin.write("PUT", "/api/clusters/" + m6 + "/activate", null).statusCode()).isEqualTo(200);
        assertThat(jdbcTemplate.queryForObject("SELECT archived FROM adcc.cluster WHERE id = ?", Boolean.class, m6)).isFalse();

        // the connection of a cluster given by name; the audit blanks the password
        assertThat(admin.write("PUT", "/api/clusters/m7/connection",
                body(Map.of("url", PG + adb7, "username", "postgres", "password", "other"))).statusCode()).isEqualTo(200);
        // Changing the connection by name with a new password changes the stored encrypted value;
        // an unknown name is 404.
        assertThat(jdbcTemplate.queryForObject("SELECT encrypted_password FROM adcc.cluster WHERE id = ?", String.class, m7))
                .isNotEqualTo(password);
        assertThat(admin.write("PUT", "/api/clusters/nosuch/connection",
                body(Map.of("url", PG + adb7, "username", "postgres", "password", "other"))).statusCode()).isEqualTo(404);

        // export databases: the listed ones are on, all others off
        assertThat(admin.write("PUT", "/api/export-metrics/clusters/" + m7 + "/databases", "[\"" + adb7 + "\"]").statusCode())
                .isEqualTo(200);
        // Only the listed database keeps export_metrics_enabled, even though template1 is attached
        // as well.
        assertThat(jdbcTemplate.queryForList("SELECT database FROM adcc.cluster_database WHERE cluster_id = ? AND export_metrics_enabled",
                String.class, m7)).containsExactly(adb7);

        // a cluster with queries stays, one without goes
        jdbcTemplate.update("INSERT INTO adcc.query (label, status, cluster) VALUES ('m6-q', 'DONE', ?)", m6);
        // A query row pointing at m6 blocks its deletion with 400; m7 has none, is deleted, and
        // its database rows go with it.
        assertThat(admin.write("DELETE", "/api/clusters/" + m6, null).statusCode()).isEqualTo(400);
        assertThat(admin.write("DELETE", "/api/clusters/" + m7, null).statusCode()).isEqualTo(200);
        assertThat(admin.write("DELETE", "/api/clusters/" + m7, null).statusCode()).isEqualTo(404);
        assertThat(jdbcTemplate.queryForList("SELECT cluster_id FROM adcc.cluster_database WHERE cluster_id = ?", Integer.class, m7)).isEmpty();

        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        assertThat(viewer.write("PUT", "/api/clusters/" + m6 + "/archive", null).statusCode()).isEqualTo(403);

        // Matched to the calls above: the default switch gives the m6 and m7 UPDATE SUCCESS pair,
        // the refused switch to m6 the FAILED pair, and the connection change the last m7 UPDATE;
        // the repeated archive, the unknown name, the viewer's attempt and the repeated delete add
        // no row.
        assertThat(auditOperations("CLUSTER")).extracting(row -> row.get("object_name") + " " + row.get("operation_type") + " " + row.get("result"))
                // the update that changed nothing leaves no record; a default switch writes one per cluster
                .containsExactly("m6 CREATE SUCCESS", "m7 CREATE SUCCESS", "m6 UPDATE SUCCESS", "m7 UPDATE SUCCESS",
                        "m6 ARCHIVE SUCCESS", "m7 UPDATE FAILED", "m6 UPDATE FAILED", "m6 ACTIVATE SUCCESS", "m7 UPDATE SUCCESS",
                        "m6 DELETE FAILED", "m7 DELETE SUCCESS");
        // The database list and the export change are audited under their own object types, one
        // row each.
        assertThat(auditOperations("CLUSTER_DATABASES")).hasSize(1);
        assertThat(auditOperations("CLUSTER_EXPORT_DATABASES")).hasSize(1);
    }

    @Test
    @Order(2)
    void setsChangedGucsThroughTheAgent() {
        Caller admin = admin();
        agentOf("g6");
        int g6 = registerCluster(admin, "g6", adb6, "postgres");
        // Clearing here means the counts below cover only the GUC requests.
        agentCalls.clear();

        assertThat(admin.write("PUT", "/api/clusters/" + g6 + "/gucs",
                "{\"adcc.monitor_inner_queries\":\"true\",\"adcc.explain_log_min_duration\":\"250\"}").statusCode()).isEqualTo(200);
        // each GUC is written, then the configuration is reloaded
        assertThat(agentCalls).hasSize(3).endsWith("gpstop -u")
                .contains("gpconfig -c adcc.monitor_inner_queries -v true", "gpconfig -c adcc.explain_log_min_duration -v 250");
        // the cluster now reports both values: GUCs already at the requested value are not written again
        assertThat(admin.write("PUT", "/api/clusters/" + g6 + "/gucs",
                "{\"adcc.monitor_inner_queries\":\"true\",\"adcc.explain_log_min_duration\":\"250\",\"adcc.explain_log_verbose\":\"false\"}")
                .statusCode()).isEqualTo(200);
        // The second request, with both values already set and a third GUC that already matches,
        // reaches the agent not at all: no gpconfig, no reload and no new audit row.
        assertThat(agentCalls).hasSize(3);
        // One CLUSTER_GUC row is written per GUC actually changed, named after that GUC.
        assertThat(auditOperations("CLUSTER_GUC")).extracting(row -> row.get("object_name") + " " + row.get("result"))
                .containsExactly("adcc.monitor_inner_queries SUCCESS", "adcc.explain_log_min_duration SUCCESS");

        HttpResponse<String> invalid = admin.write("PUT", "/api/clusters/" + g6 + "/gucs",
                "{\"adcc.monitor_inner_queries\":\"maybe\",\"work_mem\":\"1\"}");
        assertThat(invalid.statusCode()).isEqualTo(400);
        // Every bad entry is reported in one message, a bad boolean value as well as a GUC outside
        // the allowed set, and nothing is sent to the agent.
        assertThat(json(invalid).get("message").asText())
                .contains("Guc 'adcc.monitor_inner_queries' cannot have value 'maybe'", "Guc 'work_mem' is not allowed");
        assertThat(agentCalls).hasSize(3);
    }

    @Test
    @Order(3)
    void recreatesAClusterAndArchivesTheOthersOfItsServer() {
        Caller admin = admin();
        registerCluster(admin, "old7", adb7, "postgres");
        // old7 is made the only default, so the test can see the default pass to the recreated
        // cluster.
        jdbcTemplate.update("UPDATE adcc.cluster SET is_default = (cluster_name = 'old7')");
        assertThat(admin.write("POST", "/api/clusters/recreate",
                body(Map.of("name", "new7", "connection", Map.of("url", PG + adb7, "username", "postgres", "password", "secret"))))
                .statusCode()).isEqualTo(200);
        // every active cluster of 127.0.0.1:5432 is archived; the new one takes over the default
        assertThat(jdbcTemplate.queryForList("SELECT cluster_name FROM adcc.cluster WHERE NOT archived", String.class))
                .containsExactly("new7");
        assertThat(jdbcTemplate.queryForObject("SELECT is_default FROM adcc.cluster WHERE cluster_name = 'new7'", Boolean.class)).isTrue();
        assertThat(jdbcTemplate.queryForObject("SELECT version FROM adcc.cluster WHERE cluster_name = 'new7'", Integer.class)).isEqualTo(7);
        // The new cluster's databases include the adb6 database too, although the request names
        // only a connection to the adb7 one.
        assertThat(jdbcTemplate.queryForList("SELECT database FROM adcc.cluster_database WHERE cluster_id = ?", String.class, clusterId("new7")))
                .contains("postgres", adb7, adb6);
    }
}
