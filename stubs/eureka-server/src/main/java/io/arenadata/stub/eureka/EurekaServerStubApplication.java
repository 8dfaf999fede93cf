// Stand-in for an outside program: the Eureka server that the programs register with.
package io.arenadata.stub.eureka;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;

@SpringBootApplication
@EnableEurekaServer
public class EurekaServerStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(EurekaServerStubApplication.class, args);
    }
}
