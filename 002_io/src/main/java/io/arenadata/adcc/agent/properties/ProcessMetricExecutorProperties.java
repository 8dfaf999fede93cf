/*
 * Binds settings under the top-level metric prefix, outside the adcc-agent tree; absent numeric
 * keys stay zero and hostName stays null.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("metric")
public class ProcessMetricExecutorProperties {

    private int queryIntervalInSeconds;
    private int processCacheExpirationTimeoutInSeconds;
    private String hostName;
    private int copyFactor;
}
