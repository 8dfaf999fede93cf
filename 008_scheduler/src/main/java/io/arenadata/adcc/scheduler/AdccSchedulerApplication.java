/*
 * Boots the scheduler Spring application.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.common.CommonConfiguration;

import java.util.TimeZone;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@Slf4j
public class AdccSchedulerApplication {

    public static void main(String[] args) {
        // The JVM default time zone is set from the shared system clock before the context starts,
        // so date conversions made during startup already use that zone.
        TimeZone.setDefault(TimeZone.getTimeZone(CommonConfiguration.SYSTEM_CLOCK.getZone()));
        SpringApplication.run(AdccSchedulerApplication.class, args);
    }
}
