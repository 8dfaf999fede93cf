/*
 * Tests local user administration, roles, the security config and password changes over HTTP, each
 * test with its own new Callers. The security config is stored in the class's shared database, so
 * a test that changes it must restore the initial values for the others. Audit rows of type USER
 * accumulate across the class, so only one test here creates and changes USER objects.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import io.arenadata.adcc.ui.security.SessionListener;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Local users (create, list, change, block, unblock, delete; audited as USER), roles, the
 * security config, the current user, the system-user check, a user's own password change after the
 * 406.
 */
class UsersAdminTest extends UiHttpTestSupport {
    private static final String USERS = "/api/admin/users";
    private static final String CHANGE_PASSWORD = "/api/admin/change-password";

    /**
     * Gives access to the server-side session object, so a test can check the timeout applied to a
     * live session.
     */
    @Autowired
    SessionListener sessionListener;

    @Test
    void adminManagesAUserWhoChangesHisPassword() {
        Caller admin = admin();
        // roleId 2 is the role named "user" in the roles listing checked below.
        JsonNode created = json(admin.write("POST", USERS, "{\"username\":\"tester1\",\"password\":\"tester-pass1\",\"roleId\":2}"));
        assertThat(created.get("username").asText() + " " + created.get("roleId") + " " + created.get("status").asText())
                .isEqualTo("tester1 2 ACTIVE");
        // A new login as the created user shows the authorities of role 2: it may view its own
        // queries but not manage users.
        JsonNode current = json(new Caller().login("tester1", "tester-pass1").get("/api/admin/currentUser"));
        assertThat(current.get("username").asText()).isEqualTo("tester1");
        assertThat(current.get("authorities").toString()).contains("ROLE_VIEW_SELF_QUERIES").doesNotContain("ROLE_MANAGE_USERS");
        // The filter TEST matches tester1, so the username filter finds the user despite the
        // difference in letter case.
        assertThat(json(admin.get(USERS + "?username=TEST")).findValuesAsText("username")).containsExactly("tester1");
        assertThat(json(admin.get("/api/admin/roles")).toString())
                .isEqualTo("[{\"roleId\":1,\"roleName\":\"admin\"},{\"roleId\":2,\"roleName\":\"user\"}]");

        // a password set by the admin must be changed by the user
        assertThat(admin.write("PUT", USERS + "/tester1", "{\"password\":\"reset-pass12\"}").statusCode()).isEqualTo(204);
        Caller tester = new Caller().login("tester1", "reset-pass12");
        // Any request made with the admin-set password gets 406 until the user chooses a password
        // of their own.
        assertThat(tester.get("/api/admin/currentUser").statusCode()).isEqualTo(406);
        // sessionOnly reuses the session opened by the 406 request, and the change goes through on
        // that session without Basic credentials.
        assertThat(tester.sessionOnly().write("PUT", CHANGE_PASSWORD,
                "{\"username\":\"tester1\",\"oldPassword\":\"reset-pass12\",\"newPassword\":\"own-password1\"}").statusCode())
                .isEqualTo(204);
        assertThat(new Caller().login("tester1", "own-password1").get("/api/admin/currentUser").statusCode()).isEqualTo(200);

        assertThat(admin.write("PUT", USERS + "/tester1/block", null).statusCode()).isEqualTo(204);
        assertThat(json(admin.get(USERS + "?status=BLOCKED")).findValuesAsText("username")).containsExactly("tester1");
        // A blocked user's login is rejected with 401.
        assertThat(new Caller().login("tester1", "own-password1").get("/api/admin/currentUser").statusCode()).isEqualTo(401);
        // The viewer lacks the right to unblock, so the call gets 403, yet it is audited as an
        // UPDATE with result DENIED.
        assertThat(new Caller().login("viewer", "viewer-pass1").write("PUT", USERS + "/tester1/unblock", null).statusCode())
                .isEqualTo(403);
        assertThat(admin.write("PUT", USERS + "/tester1/unblock", null).statusCode()).isEqualTo(204);
        assertThat(new Caller().login("tester1", "own-password1").get("/api/admin/currentUser").statusCode()).isEqualTo(200);
        assertThat(admin.write("DELETE", USERS + "/tester1", null).statusCode()).isEqualTo(204);
        assertThat(new Caller().login("tester1", "own-password1").get("/api/admin/currentUser").statusCode()).isEqualTo(401);
        // A second delete of the same user returns 404 and is not audited: the list below ends
        // with a single DELETE.
        assertThat(admin.write("DELETE", USERS + "/tester1", null).statusCode()).isEqualTo(404);

        // The expected order: create, then three updates (admin's password reset, block, and the
        // viewer's denied unblock), the successful unblock, and the delete. The user's own
        // password change does not appear among USER operations.
        assertThat(auditOperations("USER")).extracting(row -> row.get("object_name") + " " + row.get("operation_type") + " "
                        + row.get("result") + " " + row.get("username"))
                .containsExactly("tester1 CREATE SUCCESS admin", "tester1 UPDATE SUCCESS admin", "tester1 UPDATE SUCCESS admin",
                        "tester1 UPDATE DENIED viewer", "tester1 UPDATE SUCCESS admin", "tester1 DELETE SUCCESS admin");
    }

    @Test
    void checksOnUsersAndPasswords() {
        Caller admin = admin();
        HttpResponse<String> duplicate = admin.write("POST", USERS, "{\"username\":\"viewer\",\"password\":\"viewer-pass12\",\"roleId\":2}");
        assertThat(duplicate.statusCode()).isEqualTo(400);
        assertThat(duplicate.body()).contains("User with username = 'viewer' already exist");
        // roleId 99 matches no role, so creating the user is refused with 400; the update on the
        // next line is refused for the same reason.
        assertThat(admin.write("POST", USERS, "{\"username\":\"tester2\",\"password\":\"tester-pass12\",\"roleId\":99}").statusCode())
                .isEqualTo(400);
        assertThat(admin.write("PUT", USERS + "/viewer", "{\"roleId\":99}").statusCode()).isEqualTo(400);
        assertThat(admin.get(USERS + "?status=GONE").statusCode()).isEqualTo(400);
        assertThat(new Caller().login("viewer", "viewer-pass1").get(USERS).statusCode()).isEqualTo(403);

        // A password change needs no login. One wrong old password with attemptsLimit 3 from the
        // initial config leaves "2 attempts left".
        HttpResponse<String> wrongOld = new Caller().write("PUT", CHANGE_PASSWORD,
                "{\"username\":\"newbie\",\"oldPassword\":\"wrong-pass1\",\"newPassword\":\"newbie-pass12\"}");
        assertThat(wrongOld.statusCode()).isEqualTo(401);
        assertThat(json(wrongOld).get("message").asText()).isEqualTo("Bad credentials, 2 attempts left");
        // A new password equal to the old one is refused with 400.
        assertThat(new Caller().write("PUT", CHANGE_PASSWORD,
                "{\"username\":\"newbie\",\"oldPassword\":\"newbie-pass1\",\"newPassword\":\"newbie-pass1\"}").statusCode()).isEqualTo(400);
        // "short" has 5 characters, below minPwdLen 8 from the initial config.
        assertThat(new Caller().write("PUT", CHANGE_PASSWORD,
                "{\"username\":\"newbie\",\"oldPassword\":\"newbie-pass1\",\"newPassword\":\"short\"}").statusCode()).isEqualTo(400);
        Caller alice = new Caller().login("alice", "alice-pwd");
        assertThat(alice.get("/api/admin/currentUser").statusCode()).isEqualTo(200);
        // With the LDAP user's session attached, the same body that succeeds anonymously two lines
        // later is refused with 401 "Unauthorized".
        HttpResponse<String> ldapUser = alice.sessionOnly().write("PUT", CHANGE_PASSWORD,
                "{\"username\":\"newbie\",\"oldPassword\":\"newbie-pass1\",\"newPassword\":\"newbie-pass12\"}");
        assertThat(ldapUser.statusCode()).isEqualTo(401);
        assertThat(json(ldapUser).get("message").asText()).isEqualTo("Unauthorized");
        assertThat(new Caller().write("PUT", CHANGE_PASSWORD,
                "{\"username\":\"newbie\",\"oldPassword\":\"newbie-pass1\",\"newPassword\":\"newbie-pass12\"}").statusCode()).isEqualTo(204);
        assertThat(new Caller().login("newbie", "newbie-pass12").get("/api/admin/currentUser").statusCode()).isEqualTo(200);
    }

    @Test
    void adminSetsTheSecurityConfig() {
        Caller admin = admin();
        String initial = "{\"minPwdLen\":8,\"maxPwdLen\":64,\"userBlockTimeMin\":15,\"attemptsLimit\":3,"
                + "\"blockOption\":\"SELECTED_TIME_PERIOD\",\"userSessionTimeoutMin\":30}";
        // The security config as the test data leaves it. The last step restores exactly this
        // JSON.
        assertThat(json(admin.get("/api/admin/security-config")).toString()).isEqualTo(initial);
        String config = "{\"minPwdLen\":14,\"maxPwdLen\":64,\"userBlockTimeMin\":15,\"attemptsLimit\":3,"
                + "\"blockOption\":\"PERMANENTLY\",\"userSessionTimeoutMin\":10}";
        assertThat(admin.write("PUT", "/api/admin/security-config", config).statusCode()).isEqualTo(204);
        assertThat(json(admin.get("/api/admin/security-config")).toString()).isEqualTo(config);
        // "tester-pass13" has 13 characters, below the new minPwdLen of 14, so creating the user
        // fails with 400.
        assertThat(admin.write("POST", USERS, "{\"username\":\"tester3\",\"password\":\"tester-pass13\",\"roleId\":2}").statusCode())
                .isEqualTo(400);
        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        assertThat(viewer.get("/api/admin/currentUser").statusCode()).isEqualTo(200);
        // The viewer logs in after the change, so the session gets the new timeout:
        // userSessionTimeoutMin 10 becomes a max inactive interval of 10 * 60 = 600 seconds.
        assertThat(sessionListener.getSession(viewer.cookie("JSESSIONID").orElseThrow()).getMaxInactiveInterval()).isEqualTo(10 * 60);

        // Replacing 14 with 65 makes minPwdLen larger than maxPwdLen 64, and the config is refused
        // with 400.
        assertThat(admin.write("PUT", "/api/admin/security-config", config.replace("14", "65")).statusCode()).isEqualTo(400);
        // NEVER is not an accepted blockOption, so the config is refused with 400.
        assertThat(admin.write("PUT", "/api/admin/security-config", config.replace("PERMANENTLY", "NEVER")).statusCode()).isEqualTo(400);
        assertThat(viewer.sessionOnly().get("/api/admin/security-config").statusCode()).isEqualTo(403);
        // the other tests of this class rely on the initial settings
        assertThat(admin.write("PUT", "/api/admin/security-config", initial).statusCode()).isEqualTo(204);
    }

    @Test
    void currentUserAndSystemUser() {
        assertThat(json(admin().get("/api/admin/currentUser")).get("authorities").toString()).contains("ROLE_MANAGE_USERS");
        // Without credentials or a session, the current user cannot be read and the call gets 401.
        assertThat(new Caller().get("/api/admin/currentUser").statusCode()).isEqualTo(401);

        // send skips write's CSRF prefetch, and the 204 shows that this registration path needs
        // neither a CSRF token nor a login.
        assertThat(new Caller().send("PUT", "/api/clusters/c1/register-system-user/sys1", "{\"newPassword\":\"sys-password1\"}")
                .statusCode()).isEqualTo(204);
        // The system user sends its cluster name in ADCC_CLUSTER_NAME on every request, through
        // the Caller's extra headers.
        Caller system = new Caller().login("sys1", "sys-password1").header("ADCC_CLUSTER_NAME", "c1");
        // The check is true only for the registered system user asking about the cluster it was
        // registered for. Another cluster, the admin and an anonymous caller all get false.
        assertThat(system.get("/api/admin/systemUser?clusterName=c1").body()).isEqualTo("true");
        assertThat(system.get("/api/admin/systemUser?clusterName=c2").body()).isEqualTo("false");
        assertThat(admin().get("/api/admin/systemUser?clusterName=c1").body()).isEqualTo("false");
        assertThat(new Caller().get("/api/admin/systemUser?clusterName=c1").body()).isEqualTo("false");
    }
}
