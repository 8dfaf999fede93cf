/*
 * Spring binds settings under the "hazelcast" prefix into this bean, and Lombok generates its
 * accessors.
 */
package io.arenadata.adcc.agent.properties;

import java.util.Collection;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("hazelcast")
public class HazelcastProperties {
    /**
     * Stays null when no hazelcast.addresses property is configured.
     */
    private Collection<String> addresses;
}
