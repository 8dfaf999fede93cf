/*
 * Builds two Eureka beans from one EurekaAgentFactory, both configured from the agent's
 * utility-service and SSL properties. EurekaAgentRegister registers the agent and, through
 * InstanceMetadataUpdateScheduler, republishes the LoadRatioProvider's figures. The second bean is
 * a client that only reads the registry. The constructor gives PropertyService its Environment
 * first, because the Eureka config objects read their settings through it. Both beans are stopped
 * or shut down with the context.
 */
package io.arenadata.adcc.agent.configuration;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.agent.eureka.ADCCEurekaClientConfig;
import io.arenadata.adcc.agent.eureka.ADCCPropertiesInstanceConfig;
import io.arenadata.adcc.agent.eureka.EurekaAgentRegister;
import io.arenadata.adcc.agent.eureka.EurekaAgentRegisterImpl;
import io.arenadata.adcc.agent.factory.EurekaAgentFactory;
import io.arenadata.adcc.agent.factory.ThreadFactory;
import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;
import io.arenadata.adcc.agent.properties.SslProperties;
import io.arenadata.adcc.agent.provider.LoadRatioProvider;
import io.arenadata.adcc.agent.scheduler.InstanceMetadataUpdateScheduler;
import io.arenadata.adcc.agent.utils.PropertyService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The agent's registration with Eureka, and the Eureka client through which it finds the
 * collector servers.
 */
@Configuration
public class EurekaConfiguration {

    /**
     * The Eureka settings are read through PropertyService, which takes them from this environment.
     */
    public EurekaConfiguration(final Environment environment) {
        // A static setter. The constructor runs before Spring calls this class's @Bean methods, so
        // the environment is in place before any Eureka config object is created.
        PropertyService.setEnvironment(environment);
    }

    @Bean
    public EurekaAgentFactory eurekaAgentFactory() {
        return new EurekaAgentFactory();
    }

    /**
     * Registers the agent, with its metadata, and then keeps its load ratio up to date.
     */
    @Bean(destroyMethod = "stop")
    public EurekaAgentRegister eurekaAgentRegister(final EurekaAgentFactory eurekaAgentFactory,
                                                   final LoadRatioProvider loadRatioProvider,
                                                   final AdbUtilityServiceProperties adbUtilityServiceProperties,
                                                   final SslProperties sslProperties,
                                                   @Value("${eureka.client-init-interval-ms:1000}") final long eurekaClientInitIntervalMs,
                                                   @Value("${eureka.update-delay:30000}") final int updateDelayMs) {
        // The scheduler republishes the load ratio every updateDelayMs (30000 ms by default).
        // eurekaClientInitIntervalMs (1000 ms by default) is passed to the register together with
        // the shared thread factory.
        final EurekaAgentRegister register = new EurekaAgentRegisterImpl(ThreadFactory.getInstance(),
                new InstanceMetadataUpdateScheduler(loadRatioProvider, updateDelayMs),
                eurekaAgentFactory, eurekaClientInitIntervalMs, adbUtilityServiceProperties, sslProperties);
        // Registration starts while the context is being built; the matching stop runs through
        // destroyMethod when the context closes.
        register.start();
        return register;
    }

    /**
     * Only reads the registry (for AdccServerProvider); the agent registers through
     * EurekaAgentRegister.
     */
    @Bean(destroyMethod = "shutdown")
    public EurekaClient eurekaClient(final EurekaAgentFactory eurekaAgentFactory,
                                     final AdbUtilityServiceProperties adbUtilityServiceProperties,
                                     final SslProperties sslProperties) {
        // A separate ApplicationInfoManager for this client, built from a new
        // ADCCPropertiesInstanceConfig rather than the register's.
        final ApplicationInfoManager applicationInfoManager =
                eurekaAgentFactory.getApplicationInfoManager(new ADCCPropertiesInstanceConfig(), adbUtilityServiceProperties);
        return eurekaAgentFactory.getEurekaClient(applicationInfoManager, new ADCCEurekaClientConfig() {
            @Override
            public boolean shouldRegisterWithEureka() {
                // Overridden to false so this client never registers a second instance beside the
                // one EurekaAgentRegister manages.
                return false;
            }
        }, sslProperties);
    }
}
