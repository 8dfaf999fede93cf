/*
 * Covers LDAP group mappings end to end against the directory. The first test lists the groups,
 * maps one of them to a role and follows one member's log-in through create, update and delete,
 * then runs actualize over rows changed behind the API. The second test checks refused inputs.
 * Group ids are fixed UUID strings shared by the directory and adcc.ldap_group; GONE is one the
 * directory does not hold.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * The LDAP server's groups, their mappings to roles (create, list, update, delete, actualize;
 * audited as LDAP_MAPPING) and the log-in of a member of a newly mapped group.
 */
class LdapGroupsAdminTest extends UiHttpTestSupport {
    private static final String MAPPINGS = "/api/admin/ldap/group-mappings";
    private static final String ADMINS = "0a1b2c3d-0000-4000-8000-000000000001";
    private static final String VIEWERS = "0a1b2c3d-0000-4000-8000-000000000002";
    private static final String OTHER = "0a1b2c3d-0000-4000-8000-000000000003";
    private static final String GONE = "0a1b2c3d-0000-4000-8000-000000000009";

    @Test
    void adminMapsAnLdapGroupToARole() {
        Caller admin = admin();
        // Groups are sorted by name, each with its id.
        assertThat(json(admin.get("/api/admin/ldap/groups")).toString()).isEqualTo("[{\"groupId\":\"" + ADMINS
                + "\",\"groupName\":\"adcc-admins\"},{\"groupId\":\"" + OTHER + "\",\"groupName\":\"adcc-other\"},"
                + "{\"groupId\":\"" + VIEWERS + "\",\"groupName\":\"adcc-viewers\"}]");
        // The groupName filter ignores case: OTHER finds adcc-other.
        assertThat(json(admin.get("/api/admin/ldap/groups?groupName=OTHER")).findValuesAsText("groupName")).containsExactly("adcc-other");
        // A member of adcc-other cannot log in while the group has no mapping, so the call gets
        // 401.
        assertThat(new Caller().login("carol", "carol-pwd").get("/api/app/config-groups").statusCode()).isEqualTo(401);

        // Role 1, listed as admin below, lets that member in, and the same call gets 200.
        assertThat(admin.write("POST", MAPPINGS, "{\"groupId\":\"" + OTHER + "\",\"roleId\":1}").statusCode()).isEqualTo(204);
        assertThat(new Caller().login("carol", "carol-pwd").get("/api/app/config-groups").statusCode()).isEqualTo(200);
        assertThat(json(admin.get(MAPPINGS + "?groupName=other")).toString())
                .isEqualTo("[{\"groupId\":\"" + OTHER + "\",\"groupName\":\"adcc-other\",\"roleId\":1,\"roleName\":\"admin\"}]");
        // Role 2 still allows the log-in but not this resource, so the call gets 403.
        assertThat(admin.write("PUT", MAPPINGS + "/" + OTHER, "{\"roleId\":2}").statusCode()).isEqualTo(204);
        assertThat(new Caller().login("carol", "carol-pwd").get("/api/app/config-groups").statusCode()).isEqualTo(403);
        // With the mapping deleted, the log-in fails again with 401.
        assertThat(admin.write("DELETE", MAPPINGS + "/" + OTHER, null).statusCode()).isEqualTo(204);
        assertThat(new Caller().login("carol", "carol-pwd").get("/api/app/config-groups").statusCode()).isEqualTo(401);

        // a mapping under an old group name, and one of a group the server no longer has
        jdbcTemplate.update("UPDATE adcc.ldap_group SET name = 'old-name' WHERE groupid = CAST(? AS uuid)", VIEWERS);
        jdbcTemplate.update("INSERT INTO adcc.ldap_group (groupid, roleid, name) VALUES (CAST(? AS uuid), 2, 'gone')", GONE);
        // Actualize restores the directory's name and deletes the mapping of the missing group.
        assertThat(admin.write("POST", MAPPINGS + "/actualize", null).statusCode()).isEqualTo(204);
        // Only the admins and viewers mappings remain, under their current names.
        assertThat(json(admin.get(MAPPINGS)).findValuesAsText("groupName")).containsExactly("adcc-admins", "adcc-viewers");

        // Compared in any order. Actualize logs ACTUALIZE for the renamed group and DELETE for the
        // missing one.
        assertThat(auditOperations("LDAP_MAPPING")).extracting(row -> row.get("object_name") + " " + row.get("operation_type")
                        + " " + row.get("result"))
                .containsExactlyInAnyOrder(OTHER + " CREATE SUCCESS", OTHER + " UPDATE SUCCESS", OTHER + " DELETE SUCCESS",
                        VIEWERS + " ACTUALIZE SUCCESS", GONE + " DELETE SUCCESS");
    }

    @Test
    void checksOnMappings() {
        Caller admin = admin();
        // ADMINS already has a mapping, so a second one is refused with this message.
        assertThat(admin.write("POST", MAPPINGS, "{\"groupId\":\"" + ADMINS + "\",\"roleId\":2}").body())
                .contains("Mapping for this LDAP group already exist");
        // A group unknown to the directory, and role 99, are each refused with 400.
        assertThat(admin.write("POST", MAPPINGS, "{\"groupId\":\"" + GONE + "\",\"roleId\":2}").statusCode()).isEqualTo(400);
        assertThat(admin.write("POST", MAPPINGS, "{\"groupId\":\"" + OTHER + "\",\"roleId\":99}").statusCode()).isEqualTo(400);
        // Updating a mapping that does not exist gives 404; an id that is not a UUID gives 400.
        assertThat(admin.write("PUT", MAPPINGS + "/" + GONE, "{\"roleId\":2}").statusCode()).isEqualTo(404);
        assertThat(admin.write("DELETE", MAPPINGS + "/not-a-uuid", null).statusCode()).isEqualTo(400);
        // This log-in is refused the group list with 403.
        assertThat(new Caller().login("bob", "bob-pwd").get("/api/admin/ldap/groups").statusCode()).isEqualTo(403);
    }
}
