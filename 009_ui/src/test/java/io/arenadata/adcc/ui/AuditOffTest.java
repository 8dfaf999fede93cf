/*
 * Runs the server with config.audit.enabled=false and checks that normal work still succeeds. The
 * test then confirms that neither the authentication nor the operation audit holds any rows and
 * that the audit route is absent.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * The server also runs with the audit switched off, and then records nothing and has no operation-audit routes.
 */
@TestPropertySource(properties = "config.audit.enabled=false")
class AuditOffTest extends UiHttpTestSupport {

    @Test
    void serverWorksWithoutAudit() {
        Caller admin = admin();
        // The settings change still returns 204 without audit.
        assertThat(admin.write("PUT", "/api/app/config-groups/general", "{\"UI_TIMEZONE\":\"Europe/Moscow\"}").statusCode()).isEqualTo(204);
        // adcc.audit_auth stays empty after the admin caller's requests.
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.audit_auth", Integer.class)).isZero();
        assertThat(auditOperations("SYSTEM_SETTINGS")).isEmpty();
        // The route is not registered at all, so the result is 404 rather than 403.
        assertThat(admin.get("/api/audit/operations").statusCode()).isEqualTo(404);
    }
}
