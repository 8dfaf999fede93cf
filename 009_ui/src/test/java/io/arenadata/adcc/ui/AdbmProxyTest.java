/*
 * Tests the ADBM proxy end to end using UiHttpTestSupport's HTTP callers. It checks that the path,
 * query string, user and method reach the backend, and that a user without the required authority
 * is refused.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Requests under /**&#47;adbm/api/** go to the ADBM server found in Eureka, for users with the
 * authority the path needs.
 */
class AdbmProxyTest extends UiHttpTestSupport {

    @Test
    void requestsAreForwardedToAdbm() {
        HttpResponse<String> clusters = admin().get("/adbm/api/v1/clusters?page=2");
        assertThat(clusters.statusCode()).isEqualTo(200);
        // The echoed path shows that the /adbm prefix is removed while ?page=2 is kept.
        assertThat(json(clusters).get("path").asText()).isEqualTo("/api/v1/clusters?page=2");
        assertThat(json(clusters).get("user").asText()).isEqualTo("admin");
        // A POST with a body is forwarded as a POST.
        assertThat(admin().write("POST", "/adbm/api/v1/storages", "{\"a\":1}").body()).contains("\"method\":\"POST\"");

        // bob lacks ROLE_VIEW_CLUSTERS, so the same GET gets a 403 that names the missing
        // authority.
        HttpResponse<String> denied = new Caller().login("bob", "bob-pwd").get("/adbm/api/v1/clusters");
        assertThat(denied.statusCode()).isEqualTo(403);
        assertThat(denied.body()).contains("ROLE_VIEW_CLUSTERS authority required");
    }
}
