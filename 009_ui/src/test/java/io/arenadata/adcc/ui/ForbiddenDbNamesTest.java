/*
 * Exercises the forbidden-database admin API in one sequence. A bulk POST covers two users; then
 * come reads of the list and of one user, a second POST that replaces one user's entry, a delete,
 * refused inputs, a call by a non-admin, and the audit trail. Responses are compared as text, so
 * the order of users and the field order inside each cluster (id, databases, name) are part of
 * what is checked.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Databases a user may not see: add, list, get, change, delete; audited as USER_FORBIDDEN_DB.
 */
class ForbiddenDbNamesTest extends UiHttpTestSupport {
    private static final String PATH = "/api/admin/forbidden-user-db-names";

    @Test
    void adminManagesForbiddenDatabases() {
        Caller admin = admin();
        assertThat(admin.write("POST", PATH, "[{\"username\":\"viewer\",\"clusters\":[{\"id\":1,\"name\":\"c1\",\"databases\":[\"db1\"]},"
                + "{\"id\":2,\"name\":\"c2\",\"databases\":[\"db3\"]}]},"
                + "{\"username\":\"alice\",\"clusters\":[{\"id\":1,\"name\":\"c1\",\"databases\":[\"db1\",\"db2\"]}]}]").statusCode())
                .isEqualTo(204);
        // Users come back sorted by name, although they were posted the other way round.
        assertThat(json(admin.get(PATH)).toString())
                .isEqualTo("[{\"username\":\"alice\",\"clusters\":[{\"id\":1,\"databases\":[\"db1\",\"db2\"],\"name\":\"c1\"}]},"
                        + "{\"username\":\"viewer\",\"clusters\":[{\"id\":1,\"databases\":[\"db1\"],\"name\":\"c1\"},"
                        + "{\"id\":2,\"databases\":[\"db3\"],\"name\":\"c2\"}]}]");
        // advancedUser=VIEW narrows the list to one of the two users.
        assertThat(json(admin.get(PATH + "?advancedUser=VIEW")).size()).isEqualTo(1);

        // Posting viewer again with only cluster 1 replaces the earlier entry: cluster 2 is
        // dropped, not merged.
        assertThat(admin.write("POST", PATH, "[{\"username\":\"viewer\",\"clusters\":[{\"id\":1,\"name\":\"c1\",\"databases\":[\"db1\",\"db2\"]}]}]")
                .statusCode()).isEqualTo(204);
        assertThat(json(admin.get(PATH + "/viewer")).toString())
                .isEqualTo("{\"username\":\"viewer\",\"clusters\":[{\"id\":1,\"databases\":[\"db1\",\"db2\"],\"name\":\"c1\"}]}");

        assertThat(admin.write("DELETE", PATH + "/alice", null).statusCode()).isEqualTo(204);
        // A user with nothing forbidden still gets an answer, with an empty cluster list.
        assertThat(json(admin.get(PATH + "/alice")).get("clusters").size()).isZero();

        // A user without clusters, and a limit of 1000, are each refused with 400.
        assertThat(admin.write("POST", PATH, "[{\"username\":\"viewer\"}]").statusCode()).isEqualTo(400);
        assertThat(admin.get(PATH + "?limit=1000").statusCode()).isEqualTo(400);
        assertThat(new Caller().login("viewer", "viewer-pass1").get(PATH).statusCode()).isEqualTo(403);

        // One entry per cluster changed. The first POST gives two CREATEs for viewer and one for
        // the other user. The replacing POST updates cluster 1 and deletes cluster 2, the delete
        // adds one more, and the refused POST still leaves a final CREATE.
        assertThat(auditOperations("USER_FORBIDDEN_DB")).extracting(row -> row.get("object_name") + " " + row.get("operation_type"))
                .containsExactly("viewer CREATE", "viewer CREATE", "alice CREATE", "viewer UPDATE", "viewer DELETE", "alice DELETE",
                        "viewer CREATE");
    }
}
