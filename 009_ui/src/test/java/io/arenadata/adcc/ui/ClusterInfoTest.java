/*
 * Checks the cluster probe endpoints against live test databases before and after registration: a
 * probe reports the server's version banner and lists its databases, input errors come back per
 * field, and a registered cluster shows up in the cluster list with its id and databases. The same
 * list is refused to the viewer account.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * /api/cluster-info: probe a cluster before it is registered (version, databases) and list the
 * registered clusters.
 */
class ClusterInfoTest extends ClusterTestSupport {

    @Test
    void probesClustersAndListsRegisteredOnes() {
        Caller admin = admin();
        HttpResponse<String> version6 = admin.write("POST", "/api/cluster-info/check-connection", connection(adb6));
        assertThat(version6.statusCode()).isEqualTo(200);
        // The probe body carries the server's version banner, so a version 6 and a version 7
        // server are told apart by its text.
        assertThat(version6.body()).contains("Greenplum Database 6.");
        assertThat(admin.write("POST", "/api/cluster-info/check-connection", connection(adb7)).body()).contains("Greenplum Database 7.");

        JsonNode databases = json(admin.write("POST", "/api/cluster-info/fetch-databases", connection(adb7)));
        assertThat(databases.toString()).contains("\"" + adb7 + "\"", "\"postgres\"");

        // a URL without database and a blank user: both fields are reported
        HttpResponse<String> invalid = admin.write("POST", "/api/cluster-info/check-connection",
                body(Map.of("url", "jdbc:postgresql://127.0.0.1:5432", "username", "", "password", "")));
        assertThat(invalid.statusCode()).isEqualTo(400);
        // Both problems come back together, one entry per field, while the equally blank password
        // raises none.
        assertThat(json(invalid).get("errors").findValuesAsText("field")).containsExactlyInAnyOrder("url", "username");
        HttpResponse<String> unknownDatabase = admin.write("POST", "/api/cluster-info/check-connection", connection("ui_test_no_such_db"));
        assertThat(unknownDatabase.statusCode()).isEqualTo(400);
        // A reachable server with a missing database gives 400, with a message that passes on the
        // server's does-not-exist text.
        assertThat(json(unknownDatabase).get("message").asText()).contains("does not exist");

        int id = registerCluster(admin, "info6", adb6, "postgres", adb6);
        JsonNode clusters = json(admin.get("/api/cluster-info/clusters"));
        assertThat(clusters.findValues("name").stream().map(JsonNode::asText)).contains("info6", "c1", "c2");
        JsonNode registered = clusters.findParents("name").stream().filter(node -> node.get("name").asText().equals("info6")).findFirst().orElseThrow();
        assertThat(registered.get("id").asInt()).isEqualTo(id);
        // The databases are expected in the order postgres, then the adb6 database.
        assertThat(registered.get("databases").toString()).isEqualTo("[\"postgres\",\"" + adb6 + "\"]");

        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        assertThat(viewer.get("/api/cluster-info/clusters").statusCode()).isEqualTo(403);
    }

    /**
     * Builds the probe body for one database on the test server, always as the postgres user.
     */
    private static String connection(final String database) {
        return body(Map.of("url", PG + database, "username", "postgres", "password", "secret"));
    }
}
