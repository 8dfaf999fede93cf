/*
 * Drives the data cleanup policy endpoint through one sequence: wait until the scheduler is
 * reachable, read the default, set a schedule, have a bad one refused, disable the job, then check
 * access and the audit log. Each read sees what the previous write left, so the steps must keep
 * their order.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The data cleanup job, kept by 008_scheduler (a stand-in here): read, set, disable; audited as
 * JOB.
 */
class DataCleanupPolicyTest extends UiHttpTestSupport {
    private static final String PATH = "/api/settings/data-cleanup-policy";

    @Test
    void adminSetsAndDisablesTheCleanupJob() throws InterruptedException {
        Caller admin = admin();
        // the scheduler is found through Eureka by a periodic refresh: until then the answer is 503
        HttpResponse<String> policy = admin.get(PATH);
        // Up to 50 retries 200 ms apart, about 10 s, before the 200 check fails.
        for (int i = 0; i < 50 && policy.statusCode() == 503; i++) {
            Thread.sleep(200);
            policy = admin.get(PATH);
        }
        assertThat(policy.statusCode()).isEqualTo(200);
        assertThat(json(policy).get("enabled").asBoolean()).isFalse();
        assertThat(admin.write("PUT", PATH, "{\"cronExpression\":\"0 0 3 * * ? *\",\"expireDuration\":172800000,\"batchSize\":500}")
                .statusCode()).isEqualTo(204);
        assertThat(json(admin.get(PATH)).toString())
                .isEqualTo("{\"enabled\":true,\"cronExpression\":\"0 0 3 * * ? *\",\"expireDuration\":172800000,\"batchSize\":500}");
        // A cron text that does not parse is refused with 400, and the job keeps the schedule set
        // just before.
        assertThat(admin.write("PUT", PATH, "{\"cronExpression\":\"every day\",\"expireDuration\":1,\"batchSize\":1}").statusCode())
                .isEqualTo(400);
        assertThat(admin.write("PUT", PATH + "/disable", null).statusCode()).isEqualTo(204);
        assertThat(json(admin.get(PATH)).get("enabled").asBoolean()).isFalse();
        // A viewer may not even read the policy.
        assertThat(new Caller().login("viewer", "viewer-pass1").get(PATH).statusCode()).isEqualTo(403);
        // Two JOB entries, both successful; the reads and the refused write add none.
        assertThat(auditOperations("JOB")).extracting(row -> row.get("result")).containsExactly("SUCCESS", "SUCCESS");
    }
}
