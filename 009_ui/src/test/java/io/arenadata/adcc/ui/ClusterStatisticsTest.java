/*
 * Checks the cluster and per-host statistics endpoints and the plan node endpoint of cluster s6
 * against a fixed set of ClickHouse rows. The fixture registers s6 and writes its rows only once,
 * guarded by a lookup in adcc.cluster, so repeated @BeforeEach calls add nothing twice. Each test
 * then reads series over a fixed range and compares the JSON text exactly, so field order and
 * number formatting matter. Rows of cluster 1 are written next to s6's to show that another
 * cluster's data never reaches s6's series.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /api/clusters/{id}/statistics/*, /api/clusters/{id}/hosts/{host}/statistics/*: series of a
 * version 6 cluster from the seconds tables (one point per 5 s; 0 where no row, null after the
 * newest row within the last 15 s of the range) and plan nodes from the minutes table; rows of
 * another cluster stay out.
 */
class ClusterStatisticsTest extends ClusterTestSupport {
    /**
     * 2026-01-01T00:00:00Z, a whole minute long past.
     */
    private static final long T0 = 1767225600L;
    /**
     * Ten seconds from T0; with the 5 s step this gives three points, at T0, T0+5 and T0+10.
     */
    private static final String RANGE = "?timeRange.from=" + T0 + "&timeRange.to=" + (T0 + 10);
    /**
     * Set from the name before the guard below, so every test instance has the id even when
     * registration is skipped.
     */
    private int s6;

    @BeforeEach
    void clusterWithStatistics() {
        s6 = clusterId("s6");
        // Once s6 is registered, later calls stop here, so the cluster and its rows are not
        // inserted again.
        if (jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.cluster WHERE cluster_name = 's6'", Integer.class) > 0) {
            return;
        }
        registerCluster(admin(), "s6", adb6, "postgres");
        // Two s6 rows, at T0 and T0+10, with nothing at T0+5, and a cluster 1 row full of 9s that
        // must never show up in s6's series.
        clickhouse(metrics, "INSERT INTO count_statistic_s (cluster_id, datetime, query_queued_cmd, query_running_cmd, query_blocked_cmd,"
                + " txn_active, txn_blocked, wait_event_lock) VALUES (" + s6 + ", toDateTime(" + T0 + "), 1, 3, 0, 5, 2, 0),"
                + " (" + s6 + ", toDateTime(" + (T0 + 10) + "), 2, 4, 1, 6, 1, 0), (1, toDateTime(" + T0 + "), 9, 9, 9, 9, 9, 9)");
        // sdw1 and sdw2 both have rows at T0, and only sdw1 has one at T0+5, so T0+5 is the newest
        // host row and T0+10 has none.
        clickhouse(metrics, "INSERT INTO host_statistic_s (cluster_id, hostname, datetime, total_cpu_usage_percent, total_read_bytes,"
                + " total_write_bytes, total_vmem) VALUES (" + s6 + ", 'sdw1', toDateTime(" + T0 + "), 10, 100, 10, 1000),"
                + " (" + s6 + ", 'sdw2', toDateTime(" + T0 + "), 30, 200, 20, 2000),"
                + " (" + s6 + ", 'sdw1', toDateTime(" + (T0 + 5) + "), 50, 1, 2, 3), (1, 'sdw1', toDateTime(" + T0 + "), 99, 9, 9, 9)");
        // Minute rows for s6 at T0 and T0+120; cluster 1's row at T0+60 lies in the gap and must
        // not fill it.
        clickhouse(metrics, "INSERT INTO node_statistic_m (cluster_id, datetime, broadcast_motion, redistribute_motion, dynseq_scan)"
                + " VALUES (" + s6 + ", toDateTime(" + T0 + "), 2, 3, 4), (" + s6 + ", toDateTime(" + (T0 + 120) + "), 1, 1, 1),"
                + " (1, toDateTime(" + (T0 + 60) + "), 9, 9, 9)");
    }

    @Test
    void givesClusterAndHostSeriesAndRefusesAnUnknownHostOrAReversedRange() {
        Caller admin = admin();
        // The range is echoed back as the request bounds plus the 5 s step.
        String range = "{\"startTime\":" + T0 + ",\"endTime\":" + (T0 + 10) + ",\"stepSize\":5}";
        // T0+5 has no s6 row and comes back as 0, not null, because it is older than the newest
        // row at T0+10.
        assertThat(json(admin.get("/api/clusters/" + s6 + "/statistics/queries" + RANGE)).toString())
                .isEqualTo("{\"range\":" + range + ",\"runningCmd\":[3,0,4],\"queuedCmd\":[1,0,2],\"blockedCmd\":[0,0,1]}");
        assertThat(json(admin.get("/api/clusters/" + s6 + "/statistics/transactions" + RANGE)).toString())
                .isEqualTo("{\"range\":" + range + ",\"activeTxn\":[5,0,6],\"blockedTxn\":[2,0,1]}");
        // CPU is averaged over hosts: (10+30)/2 = 20.0 at T0. T0+10 lies after the newest host row
        // at T0+5 and within the last 15 s of the range, so it is null.
        assertThat(json(admin.get("/api/clusters/" + s6 + "/statistics/cpu" + RANGE)).get("cpuStatistics").toString())
                .isEqualTo("[20.0,50.0,null]");
        // vmem, read and write are summed over hosts instead: 1000+2000 = 3000 at T0, and sdw1
        // alone gives 3 at T0+5.
        assertThat(json(admin.get("/api/clusters/" + s6 + "/statistics/vmem" + RANGE)).get("vmemStatistics").toString())
                .isEqualTo("[3000,3,null]");
        assertThat(json(admin.get("/api/clusters/" + s6 + "/statistics/read" + RANGE)).get("readStatistics").toString())
                .isEqualTo("[300,1,null]");
        assertThat(json(admin.get("/api/clusters/" + s6 + "/statistics/write" + RANGE)).get("writeStatistics").toString())
                .isEqualTo("[30,2,null]");

        String host = "/api/clusters/" + s6 + "/hosts/sdw1/statistics/";
        // Per-host series keep sdw1's own values, 10.0 and 50.0, and sdw2's rows do not enter
        // them.
        assertThat(json(admin.get(host + "cpu" + RANGE)).toString())
                .isEqualTo("{\"range\":" + range + ",\"hostCpuStatistics\":[10.0,50.0,null]}");
        assertThat(json(admin.get(host + "vmem" + RANGE)).get("hostVmemStatistics").toString()).isEqualTo("[1000,3,null]");
        assertThat(json(admin.get(host + "read" + RANGE)).get("hostReadStatistics").toString()).isEqualTo("[100,1,null]");
        assertThat(json(admin.get(host + "write" + RANGE)).get("hostWriteStatistics").toString()).isEqualTo("[10,2,null]");

        // sdw9 is not one of the cluster's hosts, so the call is refused with 400 and a message
        // naming the host and the cluster id.
        HttpResponse<String> unknownHost = admin.get("/api/clusters/" + s6 + "/hosts/sdw9/statistics/cpu" + RANGE);
        assertThat(unknownHost.statusCode()).isEqualTo(400);
        assertThat(json(unknownHost).get("message").asText())
                .isEqualTo("Host name sdw9 does not exist in ADB cluster with clusterId = " + s6);
        // from later than to is refused with 400.
        HttpResponse<String> reversed = admin.get("/api/clusters/" + s6 + "/statistics/cpu?timeRange.from=" + (T0 + 10)
                + "&timeRange.to=" + T0);
        assertThat(reversed.statusCode()).isEqualTo(400);
        assertThat(json(reversed).get("message").asText()).isEqualTo("Start time must be is less than end time");
    }

    @Test
    void givesPlanNodeSeriesOfTheAskedTypesOnePointAMinute() {
        Caller admin = admin();
        // Two minutes wide, so the 60 s step gives three points: T0, T0+60 and T0+120.
        String nodes = "/api/clusters/" + s6 + "/statistics/nodes?timeRange.from=" + T0 + "&timeRange.to=" + (T0 + 120);
        // Only the listed types are filled. redistributeMotion is empty although s6's rows hold
        // values for it. The middle point is 0 because the T0+60 row belongs to cluster 1.
        assertThat(json(admin.get(nodes + "&nodeStatisticTypes=BROADCAST_MOTION,DYNSEQ_SCAN")).toString())
                .isEqualTo("{\"range\":{\"startTime\":" + T0 + ",\"endTime\":" + (T0 + 120) + ",\"stepSize\":60},"
                        + "\"broadcastMotion\":[2,0,1],\"redistributeMotion\":[],\"dynamicSeqScan\":[4,0,1]}");
        // An empty type list still returns each field, as an empty array.
        assertThat(json(admin.get(nodes + "&nodeStatisticTypes=")).get("redistributeMotion").toString()).isEqualTo("[]");
    }
}
