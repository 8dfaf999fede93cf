/*
 * Runs one scenario across the settings routes and then checks the audit trail it produced. Reads
 * go through both an admin caller and an anonymous one, while the writes cover a success, a bad
 * value and a refused user.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Application settings groups: list, read, change; audited as SYSTEM_SETTINGS.
 */
class AppConfigTest extends UiHttpTestSupport {

    @Test
    void adminReadsAndChangesSettings() {
        Caller admin = admin();
        // containsExactly also fixes the order: general, metrics, sessions.
        assertThat(json(admin.get("/api/app/config-groups")).findValuesAsText("name")).containsExactly("general", "metrics", "sessions");
        // A Caller that never logged in can still read a group.
        assertThat(json(new Caller().get("/api/app/config-groups/general")).get("UI_TIMEZONE").get("value").asText()).isEqualTo("UTC");
        // An unknown group name gives 404.
        assertThat(admin.get("/api/app/config-groups/nope").statusCode()).isEqualTo(404);

        // The 204 is followed by a read to prove the new value was stored.
        assertThat(admin.write("PUT", "/api/app/config-groups/general", "{\"UI_TIMEZONE\":\"Europe/Moscow\"}").statusCode()).isEqualTo(204);
        assertThat(json(admin.get("/api/app/config-groups/general")).get("UI_TIMEZONE").get("value").asText()).isEqualTo("Europe/Moscow");
        // A non-numeric value for this key is refused with 400.
        assertThat(admin.write("PUT", "/api/app/config-groups/sessions", "{\"SESSIONS_UPDATE_DATA_PERIOD\":\"abc\"}").statusCode())
                .isEqualTo(400);
        // viewer may read settings but gets 403 on a write.
        assertThat(new Caller().login("viewer", "viewer-pass1").write("PUT", "/api/app/config-groups/general",
                "{\"UI_TIMEZONE\":\"UTC\"}").statusCode()).isEqualTo(403);

        // Only the three writes leave rows, in order: the 404 and all the reads record nothing,
        // and each result tracks its status code (204 gives SUCCESS, 400 gives FAILED, 403 gives
        // DENIED).
        assertThat(auditOperations("SYSTEM_SETTINGS")).extracting(row -> row.get("object_name") + " " + row.get("result"))
                .containsExactly("UI_TIMEZONE SUCCESS", "SESSIONS_UPDATE_DATA_PERIOD FAILED", "UI_TIMEZONE DENIED");
    }
}
