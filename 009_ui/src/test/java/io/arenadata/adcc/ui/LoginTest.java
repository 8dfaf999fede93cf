/*
 * Exercises login, logout, lockout, forced password change, LDAP role mapping and idle expiry over
 * HTTP through the Caller objects of UiHttpTestSupport. It then checks the side effects by reading
 * adcc.audit_auth and adcc."user" with jdbcTemplate. Login attempts go through a fresh Caller, so
 * no session carries over from one attempt to the next. All tests in the class write to the same
 * audit table. That is why audit assertions either filter by user or session or look only at the
 * newest rows.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import io.arenadata.adcc.ui.security.SessionListener;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Logging in and out as a local or LDAP user, lockout, required password change, idle session
 * expiry, login audit.
 */
class LoginTest extends UiHttpTestSupport {

    /**
     * Gives the test the live server-side session by id, so idleSessionExpires can read and
     * shorten its inactivity timeout without waiting the full period.
     */
    @Autowired
    SessionListener sessionListener;

    @Test
    void localUserLogsInWorksOnTheSessionAndLogsOut() {
        Caller admin = admin();
        assertThat(admin.get("/api/app/config-groups").statusCode()).isEqualTo(200);
        // The second request, made after sessionOnly(), must still get 200, which shows the
        // session set up by the first request keeps the caller authenticated.
        admin.sessionOnly();
        assertThat(admin.get("/api/app/config-groups").statusCode()).isEqualTo(200);
        assertThat(admin.write("POST", "/logout", null).statusCode()).isEqualTo(200);
        // After logout the old session is answered with 410 rather than 401, and a brand-new
        // Caller with no session at all gets the same 410.
        assertThat(admin.get("/api/app/config-groups").statusCode()).isEqualTo(410);
        assertThat(new Caller().get("/api/app/config-groups").statusCode()).isEqualTo(410);
        // endsWith is used because other tests in this class also log admin in, so only the two
        // newest rows by id belong to this login and logout.
        assertThat(jdbcTemplate.queryForList("SELECT CAST(type AS text) || ' ' || CAST(result AS text) FROM adcc.audit_auth"
                + " WHERE username = 'admin' ORDER BY id", String.class)).endsWith("AUTH SUCCESS", "LOGOUT SUCCESS");
    }

    @Test
    void wrongPasswordsLockTheUserOut() {
        // Each wrong attempt counts down the remaining tries, 2 and then 1; the third wrong
        // attempt blocks the account and returns a wait of 15 * 60 * 1000 = 900000 ms instead of a
        // count.
        HttpResponse<String> first = new Caller().login("viewer", "wrong").get("/api/jobs/names");
        assertThat(first.statusCode()).isEqualTo(401);
        assertThat(json(first).get("message").asText()).isEqualTo("Bad credentials, 2 attempts left");
        assertThat(json(new Caller().login("viewer", "wrong").get("/api/jobs/names")).get("message").asText())
                .isEqualTo("Bad credentials, 1 attempts left");
        HttpResponse<String> locked = new Caller().login("viewer", "wrong").get("/api/jobs/names");
        assertThat(locked.statusCode()).isEqualTo(401);
        assertThat(json(locked).get("wait").asLong()).isEqualTo(15 * 60 * 1000L);
        // While the block lasts, even the correct password gets 401 with the blocked message, and
        // the user row itself carries TEMPORARILY_BLOCKED.
        HttpResponse<String> right = new Caller().login("viewer", "viewer-pass1").get("/api/jobs/names");
        assertThat(right.statusCode()).isEqualTo(401);
        assertThat(json(right).get("message").asText()).isEqualTo("The account is temporarily blocked.");
        assertThat(jdbcTemplate.queryForObject("SELECT CAST(status AS text) FROM adcc.\"user\" WHERE username = 'viewer'", String.class))
                .isEqualTo("TEMPORARILY_BLOCKED");
        // Three wrong passwords were sent, but only two audit rows are FAILED, so the attempt that
        // triggered the block is recorded with another result.
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.audit_auth WHERE username = 'viewer'"
                + " AND CAST(result AS text) = 'FAILED'", Integer.class)).isEqualTo(2);
    }

    @Test
    void userWhoMustChangeThePasswordGets406() {
        HttpResponse<String> response = new Caller().login("newbie", "newbie-pass1").get("/api/jobs/names");
        // Valid credentials for a user flagged for a password change give 406 rather than 200 or
        // 401.
        assertThat(response.statusCode()).isEqualTo(406);
        assertThat(json(response).get("message").asText()).isEqualTo("Password change required");
    }

    @Test
    void ldapGroupsMapToRoles() {
        // Each LDAP account ends in a different outcome: alice reaches config-groups (200), bob is
        // authenticated but forbidden (403), carol is refused outright (401), and so is alice with
        // a wrong password.
        assertThat(new Caller().login("alice", "alice-pwd").get("/api/app/config-groups").statusCode()).isEqualTo(200);
        Caller bob = new Caller().login("bob", "bob-pwd");
        assertThat(bob.get("/api/app/config-groups").statusCode()).isEqualTo(403);
        assertThat(new Caller().login("carol", "carol-pwd").get("/api/app/config-groups").statusCode()).isEqualTo(401);
        assertThat(new Caller().login("alice", "wrong").get("/api/app/config-groups").statusCode()).isEqualTo(401);
        // The admin session listing shows how bob was mapped: user type AD and the single role id
        // 2.
        HttpResponse<String> sessions = admin().get("/api/admin/sessions?username=bob");
        assertThat(json(sessions).get(0).get("userType").asText()).isEqualTo("AD");
        assertThat(json(sessions).get(0).get("roleIds").toString()).isEqualTo("[2]");
        // containsExactly proves only one successful alice login was audited and that it was
        // tagged ADCC_LDAP; her wrong-password attempt is filtered out by the SUCCESS condition.
        assertThat(jdbcTemplate.queryForList("SELECT CAST(auth_type AS text) FROM adcc.audit_auth WHERE username = 'alice'"
                + " AND CAST(result AS text) = 'SUCCESS'", String.class)).containsExactly("ADCC_LDAP");
    }

    @Test
    void idleSessionExpires() throws InterruptedException {
        Caller admin = admin();
        assertThat(admin.get("/api/jobs/names").statusCode()).isEqualTo(200);
        String sessionId = admin.cookie("JSESSIONID").orElseThrow();
        // the timeout comes from security_conf (30 minutes); shortened here to one second
        assertThat(sessionListener.getSession(sessionId).getMaxInactiveInterval()).isEqualTo(30 * 60);
        sessionListener.getSession(sessionId).setMaxInactiveInterval(1);
        // Sleeping 2100 ms, over twice the one-second interval, lets the session lapse before the
        // next request, which must then get 410.
        Thread.sleep(2100);
        assertThat(admin.sessionOnly().get("/api/jobs/names").statusCode()).isEqualTo(410);
        // The session id ties the audit rows to this session alone: the login, then the expiry
        // event.
        assertThat(jdbcTemplate.queryForList("SELECT CAST(type AS text) FROM adcc.audit_auth WHERE session = ?", String.class, sessionId))
                .containsExactly("AUTH", "SESSION_EXPIRED");
    }
}
