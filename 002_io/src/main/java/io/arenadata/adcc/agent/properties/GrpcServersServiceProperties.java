/*
 * Holds the settings bound from the server.grpc prefix: service registry URLs, a server-update
 * delay, and the gRPC timeout and retry count, with accessors generated by Lombok.
 */
package io.arenadata.adcc.agent.properties;

import java.util.Collection;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Grpc servers properties values(eg. update server, retry count, etc.)
 */
@Data
@Component
@ConfigurationProperties("server.grpc")
public class GrpcServersServiceProperties {
    private Collection<String> serviceRegistryUrls;
    private int updateServersDelay;
    private int grpcTimeout;
    private int grpcRetryCount;
}
