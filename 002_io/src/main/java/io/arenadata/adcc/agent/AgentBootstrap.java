/*
 * Launches the agent as a non-web Spring Boot application without DataSource auto-configuration,
 * after setting the JVM default time zone to the zone of the shared system clock. The registered
 * shutdown hook lets @PreDestroy methods such as AdccAgent.stop run when the JVM exits.
 */
package io.arenadata.adcc.agent;

import io.arenadata.adcc.common.CommonConfiguration;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class})
public class AgentBootstrap {
    private final static Logger logger = LoggerFactory.getLogger(AgentBootstrap.class);

    public static void main(String... args) {
        try{
            TimeZone.setDefault(TimeZone.getTimeZone(CommonConfiguration.SYSTEM_CLOCK.getZone()));

            new SpringApplicationBuilder(AgentBootstrap.class)
                    .web(WebApplicationType.NONE)
                    .registerShutdownHook(true)
                    .run(args);
        } catch (Throwable e) {
            // Any startup failure is only logged, so main returns normally.
            logger.error("Error in running adcc-agent", e);
        }
    }

}
