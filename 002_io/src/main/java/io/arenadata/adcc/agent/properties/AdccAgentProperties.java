/*
 * Spring Boot binds the adcc-agent settings onto this bean through the setters Lombok's @Data
 * generates, while the nested worker settings bean arrives through the constructor rather than by
 * binding.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent")
public class AdccAgentProperties {

    private String clusterName;

    /**
     * Any int key missing from the configuration keeps Java's default of zero, and a missing
     * clusterName stays null.
     */
    private int executeSendMetricsDelay;

    private int updateActiveQueriesDelay;

    private int updateClusterArchivedDelay;

    private int updateRateLimitDelay;

    private int defaultRateLimit;

    private boolean olapMode;

    private UlpWorkerProperties ulpWorkerProperties;

    /**
     * Spring passes in the UlpWorkerProperties bean here.
     */
    @Autowired
    public AdccAgentProperties(UlpWorkerProperties ulpWorkerProperties) {
        this.ulpWorkerProperties = ulpWorkerProperties;
    }
}
