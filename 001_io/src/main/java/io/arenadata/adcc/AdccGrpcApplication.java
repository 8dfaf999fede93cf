/*
 * Starts the Spring Boot gRPC application after fixing the JVM default time zone to the shared
 * clock's zone and raising Netty's buffer leak detection to its strictest level.
 */
package io.arenadata.adcc;

import io.arenadata.adcc.common.CommonConfiguration;
import io.grpc.netty.shaded.io.netty.util.ResourceLeakDetector;

import java.util.TimeZone;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.autoconfigure.metrics.MetricsAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(exclude = MetricsAutoConfiguration.class)
public class AdccGrpcApplication {

    public static void main(String[] args) {
        // Done before Spring starts, so beans created afterwards see the same default zone as the
        // shared clock.
        TimeZone.setDefault(TimeZone.getTimeZone(CommonConfiguration.SYSTEM_CLOCK.getZone()));
        ResourceLeakDetector.setLevel(ResourceLeakDetector.Level.PARANOID);
        SpringApplication.run(AdccGrpcApplication.class, args);
    }
}
