/*
 * Each bean method builds one agent scheduler through a shared SchedulerFactory. It calls
 * schedule() before returning, so work begins as soon as the bean exists, and it names stop as the
 * destroy method. Delays come from AdccAgentProperties and GrpcServersServiceProperties. The
 * counters scheduler is created only when the utility service is enabled.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.factory.SchedulerFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.GrpcServersServiceProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.scheduler.AddMetricCountersScheduler;
import io.arenadata.adcc.agent.scheduler.GrpcServerServiceScheduler;
import io.arenadata.adcc.agent.scheduler.ProcessMetricScheduler;
import io.arenadata.adcc.agent.scheduler.SendMetricsScheduler;
import io.arenadata.adcc.agent.scheduler.UpdateClusterArchivedScheduler;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.TransactionStatusMessageHandler;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Creates and starts the agent's schedulers; each stops with the context.
 */
@Configuration
@EnableScheduling
public class SchedulerConfiguration {

    /**
     * A plain field, not a bean; every factory call below goes through this one instance.
     */
    private final SchedulerFactory schedulerFactory = new SchedulerFactory();

    @Bean(destroyMethod = "stop")
    public SendMetricsScheduler sendMetricsScheduler(@Qualifier("grpcClient") final GrpcClient grpcClient,
                                                     final AdccAgentProperties properties) {
        // Sends through the bean qualified "grpcClient", every executeSendMetricsDelay.
        final SendMetricsScheduler scheduler = schedulerFactory.getSendMetricsScheduler(grpcClient, properties.getExecuteSendMetricsDelay());
        scheduler.schedule();
        return scheduler;
    }

    @Bean(destroyMethod = "stop")
    public ProcessMetricScheduler processMetricScheduler(final ProcessMetricExecutor processMetricExecutor) {
        // No delay is passed here; its timing is left to the factory.
        final ProcessMetricScheduler scheduler = schedulerFactory.getProcessMetricScheduler(processMetricExecutor);
        scheduler.schedule();
        return scheduler;
    }

    @Bean(destroyMethod = "stop")
    public GrpcServerServiceScheduler grpcServerServiceScheduler(final GrpcServersService grpcServersService,
                                                                 final GrpcServersServiceProperties properties) {
        // Refreshes the list of gRPC servers every updateServersDelay.
        final GrpcServerServiceScheduler scheduler = schedulerFactory.getGrpcServerServiceScheduler(grpcServersService, properties.getUpdateServersDelay());
        scheduler.schedule();
        return scheduler;
    }

    @Bean(destroyMethod = "stop")
    public UpdateClusterArchivedScheduler updateClusterArchivedScheduler(final ClusterArchivedProvider clusterArchivedProvider,
                                                                         final AdccAgentProperties properties) {
        // Refreshes which clusters are archived every updateClusterArchivedDelay.
        final UpdateClusterArchivedScheduler scheduler = schedulerFactory.getUpdateClusterArchivedScheduler(clusterArchivedProvider, properties.getUpdateClusterArchivedDelay());
        scheduler.schedule();
        return scheduler;
    }

    /**
     * Only the node with the utility service (the coordinator's agent) sees every transaction and
     * query start, so only it sends the counters.
     */
    @Bean
    @ConditionalOnProperty(prefix = "adcc-agent.utility.service", name = "enabled", havingValue = "true")
    public AddMetricCountersScheduler addMetricCountersScheduler(final TransactionStatusMessageHandler transactionStatusMessageHandler,
                                                                 final QueryMessageHandler queryMessageHandler,
                                                                 final AdccClient client) {
        // Returned as the factory builds it. With the property absent or not "true", this bean
        // does not exist at all.
        return schedulerFactory.getAddTransactionCountScheduler(transactionStatusMessageHandler, queryMessageHandler, client);
    }
}
