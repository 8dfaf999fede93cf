/*
 * Drives the jobs endpoints as an admin against seeded scheduler data, checking monitoring
 * filters, history sorting, filtering and paging, the job-name list, and rejection of bad
 * parameters and of a viewer.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * Scheduler jobs (Quartz tables) and their run history.
 */
class JobsTest extends UiHttpTestSupport {

    @Test
    void jobsMonitoringHistoryAndNames() {
        Caller admin = admin();
        assertThat(json(admin.get("/api/jobs/monitoring")).findValuesAsText("prevStatus")).containsExactly("SUCCESS", "ERROR");
        // The filter is expected to match a lowercase fragment inside the name.
        assertThat(json(admin.get("/api/jobs/monitoring?jobName=clean")).findValuesAsText("name")).containsExactly("DataCleanupJob");

        assertThat(json(admin.get("/api/jobs/history?sortColumn=startDate&sortDirection=ASC")).get("items").findValuesAsText("status"))
                .containsExactly("DONE", "ERROR", "RUNNING");
        // Adds a fourth history row, so the status sort below has a value that must come last
        // alphabetically.
        jdbcTemplate.update("INSERT INTO adcc.job_history (job_name, job_group, host_id, status, start_date)"
                + " VALUES ('ExportJob', 'adcc', 'host-c', 'UNKNOWN', now() - interval '3 hour')");
        assertThat(json(admin.get("/api/jobs/history?sortColumn=status")).get("items").findValuesAsText("status"))
                .containsExactly("DONE", "ERROR", "RUNNING", "UNKNOWN");
        assertThat(json(admin.get("/api/jobs/history?statuses=ERROR&hostId=host")).get("items").findValuesAsText("errorMessage"))
                .containsExactly("target down");
        // Count reports both DONE and ERROR matches even though limit cuts the page to one item.
        JsonNode page = json(admin.get("/api/jobs/history?limit=1&statuses=DONE,ERROR"));
        assertThat(page.get("items")).hasSize(1);
        assertThat(page.get("count").asLong()).isEqualTo(2);
        assertThat(json(admin.get("/api/jobs/names")).toString()).contains("DataCleanupJob", "ExportJob");

        assertThat(admin.get("/api/jobs/history?statuses=FOO").statusCode()).isEqualTo(400);
        // Limit 500 is expected to lie above the allowed range.
        assertThat(admin.get("/api/jobs/monitoring?limit=500").statusCode()).isEqualTo(400);
        assertThat(new Caller().login("viewer", "viewer-pass1").get("/api/jobs/names").statusCode()).isEqualTo(403);
    }
}
