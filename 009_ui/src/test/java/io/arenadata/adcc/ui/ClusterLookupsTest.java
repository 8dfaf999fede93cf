/*
 * Registers a cluster and reads what its server reports through the lookup endpoints, then sets
 * its export databases and reads the export-metrics views, including filters by archive state and
 * by name. Lookups on an id that does not exist answer 404, and the viewer account gets 403.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The databases of a registered cluster (read from it, or over another connection with the
 * stored password), its resource groups and hosts, and the export-metrics view of the clusters.
 */
class ClusterLookupsTest extends ClusterTestSupport {

    @Test
    void looksUpClustersAndTheirExportView() {
        Caller admin = admin();
        int id = registerCluster(admin, "look6", adb6, "postgres");
        String path = "/api/clusters/" + id;
        assertThat(json(admin.get(path + "/databases")).toString()).contains("\"" + adb6 + "\"", "\"postgres\"");
        // over the given URL, with the stored password
        assertThat(admin.write("POST", path + "/fetch-databases", fetch(PG + adb7)).body()).contains("\"" + adb7 + "\"");
        // The stored password used against a database that does not exist yields an error message
        // instead of a list.
        assertThat(json(admin.write("POST", path + "/fetch-databases", fetch(PG + "ui_test_no_such_db"))).get("message").asText())
                .contains("does not exist");
        assertThat(admin.get(path + "/resource-group-names").body()).isEqualTo("[\"admin_group\",\"default_group\"]");
        assertThat(JSON.convertValue(json(admin.get(path + "/hosts")), List.class)).containsExactlyInAnyOrder("mdw", "sdw1", "sdw2");
        assertThat(admin.get("/api/clusters/999/hosts").statusCode()).isEqualTo(404);

        // Only postgres is switched on for export, and the view lists it with exportMetricsEnabled
        // true.
        assertThat(admin.write("PUT", "/api/export-metrics/clusters/" + id + "/databases", "[\"postgres\"]").statusCode()).isEqualTo(200);
        JsonNode view = json(admin.get("/api/export-metrics/clusters/" + id));
        assertThat(view.get("clusterName").asText()).isEqualTo("look6");
        assertThat(view.get("databases").toString()).isEqualTo("[{\"database\":\"postgres\",\"exportMetricsEnabled\":true}]");
        assertThat(admin.get("/api/export-metrics/clusters/999").statusCode()).isEqualTo(404);
        assertThat(json(admin.get("/api/export-metrics/clusters?sortDirection=DESC")).findValuesAsText("clusterName"))
                .containsExactly("look6", "c2", "c1");
        // Archiving cluster 2 moves c2 into the archived view; the active view then matches OOK
        // against look6 regardless of case.
        assertThat(admin.write("PUT", "/api/clusters/2/archive", null).statusCode()).isEqualTo(200);
        assertThat(json(admin.get("/api/export-metrics/clusters?monitoringType=archived")).findValuesAsText("clusterName"))
                .containsExactly("c2");
        assertThat(json(admin.get("/api/export-metrics/clusters?clusterName=OOK&monitoringType=active")).findValuesAsText("clusterName"))
                .containsExactly("look6");
        // A monitoringType other than the archived and active values used here is a bad request.
        assertThat(admin.get("/api/export-metrics/clusters?monitoringType=sleeping").statusCode()).isEqualTo(400);

        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        assertThat(viewer.get(path + "/resource-group-names").statusCode()).isEqualTo(403);
        assertThat(viewer.get("/api/export-metrics/clusters").statusCode()).isEqualTo(403);
    }

    /**
     * Sends a blank password with passwordChanged false, so the lookup has to use the password
     * stored for the cluster.
     */
    private static String fetch(final String url) {
        return body(Map.of("url", url, "username", "postgres", "password", "", "passwordChanged", false));
    }
}
