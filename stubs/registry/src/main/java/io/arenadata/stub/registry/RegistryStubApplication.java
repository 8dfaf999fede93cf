// Stand-in for an outside program: the registry service, answering from the Eureka stand-in.
package io.arenadata.stub.registry;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RegistryStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(RegistryStubApplication.class, args);
    }
}
