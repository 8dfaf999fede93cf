/*
 * Reads the registry's view of agents and servers and the agents' load in Graphite text form, and
 * checks that cluster versions reach this server's own Eureka metadata. The first test polls until
 * the endpoint answers 200, then checks the agents' host names, their aggregated message count and
 * the server's roles. The second test runs the metadata update service directly, then reads the
 * result from the injected application info manager.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.netflix.appinfo.ApplicationInfoManager;

import io.arenadata.adcc.ui.domains.instancemetadata.service.InstanceMetadataUpdateService;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * The instances the registry knows, and the agents' load for Graphite; cluster versions
 * published in this server's Eureka metadata.
 */
class InstanceInfoTest extends UiHttpTestSupport {

    @Autowired
    InstanceMetadataUpdateService instanceMetadataUpdateService;
    @Autowired
    @Qualifier("eurekaApplicationInfoManager")
    ApplicationInfoManager applicationInfoManager;

    @Test
    void instancesAndAgentLoad() throws InterruptedException {
        Caller admin = admin();
        HttpResponse<String> info = admin.get("/api/instance/info");
        // Polls up to 50 times, 200 ms apart, while the answer is not 200.
        for (int i = 0; i < 50 && info.statusCode() != 200; i++) {
            Thread.sleep(200);
            info = admin.get("/api/instance/info");
        }
        JsonNode body = json(info);
        assertThat(body.get("agents").get("instances").findValuesAsText("hostName")).containsExactlyInAnyOrder("agent-1", "agent-2");
        // The aggregate covers both agents together.
        assertThat(body.get("agents").get("aggregatedLoadRatioInfo").get("lastProcessedMessages").asLong()).isEqualTo(40);
        assertThat(body.get("servers").get("instances").get(0).get("serverRoles").asText()).isEqualTo("QUERY,SYSTEM");

        // Lines are sorted so the check does not depend on agent order; each line gives one
        // agent's average load rate with its labels.
        assertThat(admin.get("/external-api/v1/instance-metadata/agent-graphite-data").body().lines().sorted())
                .containsExactly("avgLoadRate{area=\"adcc agent avg load rate/sec\",id=\"agent-1\",} 1.0",
                        "avgLoadRate{area=\"adcc agent avg load rate/sec\",id=\"agent-2\",} 3.0");
        // Logging in as newbie gets 406 for this endpoint.
        assertThat(new Caller().login("newbie", "newbie-pass1").get("/api/instance/info").statusCode()).isEqualTo(406);
    }

    @Test
    void clusterVersionsArePublished() {
        // The update is run once by hand; the adb-version entry then holds JSON naming clusters c1
        // and c2.
        instanceMetadataUpdateService.update();
        assertThat(applicationInfoManager.getInfo().getMetadata().get("adb-version")).contains("\"clusterName\":\"c1\"", "\"clusterName\":\"c2\"");
    }
}
