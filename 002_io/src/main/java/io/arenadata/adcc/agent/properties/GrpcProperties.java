/*
 * Binds the adcc-agent.grpc settings into one bean holding several queue limits, a retry count, a
 * worker pool size and a thread name.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.grpc")
public class GrpcProperties {

    private int queueDefaultLimit;

    private int queryQueueLimit;

    private int queryStatusQueueLimit;

    private int nodeMetricQueueLimit;

    private int planQueueLimit;

    private int nodeStatusQueueLimit;

    private int transactionResourceGroupQueueLimit;

    private int transactionStatusQueueLimit;

    private int retryCount;

    private int workerPoolSize;

    /**
     * Keeps "grpc_client" unless the configuration supplies another threadName value.
     */
    private String threadName = "grpc_client";
}
