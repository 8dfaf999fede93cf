/*
 * Switches embedded Hazelcast on or off with the boolean property adcc-agent.olapMode, and exactly
 * one nested configuration matches because the two conditions are negations of each other. In olap
 * mode a customizer names the instance by node role. Otherwise Hazelcast auto-configuration is
 * excluded, so Spring Boot does not create an instance.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.enums.GpRole;
import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastAutoConfiguration;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastConfigCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Hazelcast configuration: enabled in olap mode, excluded otherwise
 */
@Configuration
public class HazelcastConfiguration {

    @Configuration
    @ConditionalOnExpression("${adcc-agent.olapMode}")
    static class OlapModeConfiguration {

        private static final Logger log = LoggerFactory.getLogger(OlapModeConfiguration.class);

        /**
         * Configure Hazelcast instance name by node role: the node with the utility service enabled
         * is named DISPATCH, other nodes are named EXECUTE.
         */
        @Bean
        public HazelcastConfigCustomizer hazelcastConfigCustomizer(AdbUtilityServiceProperties adbUtilityServiceProperties) {
            return config -> {
                // Only the Config is changed here, and the instance Spring Boot builds from it
                // carries the role name; the same utility-service flag also selects the master or
                // executor branch in OlapModeConfiguration.
                config.setInstanceName(adbUtilityServiceProperties.isEnabled() ? GpRole.DISPATCH.name() : GpRole.EXECUTE.name());
                log.info("Hazelcast configuration: {}", config);
            };
        }

    }

    @Configuration
    @ConditionalOnExpression("!${adcc-agent.olapMode}")
    @ImportAutoConfiguration(exclude = HazelcastAutoConfiguration.class)
    static class SimpleModeConfiguration {
    }
}
