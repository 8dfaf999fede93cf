package io.arenadata.adcc.agent.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("adcc-agent.utility.service")
@Data
public class AdbUtilityServiceProperties {
    /**
     * Bound from adcc-agent.utility.service.enabled; false when the property is absent.
     */
    private boolean enabled;
    /**
     * Port of the utility service's gRPC server, published in the registry metadata.
     */
    private int port;
}
