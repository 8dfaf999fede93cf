/*
 * Checks the admin session endpoints end to end. Three separate Callers each log in with HTTP
 * Basic, so the server holds a session for each, and the admin then lists, filters and terminates
 * them. After sessionOnly, the viewer and the AD user send only their session cookies, so a
 * terminated session shows up as 410 on their next request instead of as a fresh Basic login.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * User sessions: list, filter, terminate one, terminate by user, user types; audited as USER_SESSION.
 */
class UserSessionsTest extends UiHttpTestSupport {

    @Test
    void adminListsAndTerminatesSessions() {
        Caller admin = admin();
        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        Caller alice = new Caller().login("alice", "alice-pwd");
        // The viewer's request is refused with 403 but still leaves a session, which the later
        // listing counts.
        assertThat(viewer.get("/api/jobs/names").statusCode()).isEqualTo(403);
        assertThat(alice.get("/api/jobs/names").statusCode()).isEqualTo(200);
        // Dropping Basic credentials here makes later requests depend on the session alone.
        viewer.sessionOnly();
        alice.sessionOnly();

        JsonNode all = json(admin.get("/api/admin/sessions?sortColumn=username&sortDirection=ASC"));
        List<String> users = new ArrayList<>();
        all.forEach(session -> users.add(session.get("username").asText()));
        assertThat(users).containsExactly("admin", "alice", "viewer");
        // Of the three sessions, only the AD-authenticated user's has user type AD.
        assertThat(json(admin.get("/api/admin/sessions?userType=AD")).size()).isEqualTo(1);
        assertThat(json(admin.get("/api/admin/sessions/user-types/alice")).toString()).isEqualTo("[\"AD\"]");
        assertThat(admin.get("/api/admin/sessions?sortColumn=nope").statusCode()).isEqualTo(400);
        assertThat(viewer.get("/api/admin/sessions").statusCode()).isEqualTo(403);

        String viewerSession = viewer.cookie("JSESSIONID").orElseThrow();
        assertThat(admin.write("POST", "/api/admin/sessions/" + viewerSession + "/terminate", null).statusCode()).isEqualTo(204);
        assertThat(viewer.get("/api/jobs/names").statusCode()).isEqualTo(410);
        assertThat(admin.write("POST", "/api/admin/sessions/unknown/terminate", null).statusCode()).isEqualTo(404);

        assertThat(admin.write("POST", "/api/admin/sessions/terminate-by-user/alice",
                "{\"authenticationTypes\":[\"AD\"]}").statusCode()).isEqualTo(204);
        assertThat(alice.get("/api/jobs/names").statusCode()).isEqualTo(410);
        // Every AD session of that user has already been terminated, so an empty filter finds
        // nothing and returns 404.
        assertThat(admin.write("POST", "/api/admin/sessions/terminate-by-user/alice", "{}").statusCode()).isEqualTo(404);

        // Only the two successful terminations are audited; the 404 calls are not. The terminated
        // cookie stays in the Caller's store, so its value can still be read here.
        assertThat(auditOperations("USER_SESSION")).extracting(row -> row.get("object_name") + " " + row.get("result"))
                .containsExactly(viewerSession + " SUCCESS", alice.cookie("JSESSIONID").orElseThrow() + " SUCCESS");
    }
}
