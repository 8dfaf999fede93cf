/*
 * Starts the Spring Boot application that serves the UI API. Before that, it sets the JVM default
 * time zone to the zone of the shared system clock, so date and time handling uses the same zone
 * as that clock.
 */
package io.arenadata.adcc.ui;

import io.arenadata.adcc.common.CommonConfiguration;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Info;

import java.util.TimeZone;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

@OpenAPIDefinition(info = @Info(version = "v0", title = "ADCC UI API", description = "UI API"))
@SpringBootApplication
@EnableConfigurationProperties
@EntityScan
public class AdccUIServerApplication {

    public static void main(String[] args) {
        // This has to run before SpringApplication.run so that every bean created during startup
        // already sees the new default zone.
        TimeZone.setDefault(TimeZone.getTimeZone(CommonConfiguration.SYSTEM_CLOCK.getZone()));
        SpringApplication.run(AdccUIServerApplication.class, args);
    }

}
