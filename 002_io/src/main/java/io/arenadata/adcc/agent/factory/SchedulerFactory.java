/*
 * Thin factory that gives callers one injectable object for building schedulers instead of calling
 * their constructors. Each method passes its arguments straight to a constructor and returns a new
 * scheduler; no instance is cached or shared between calls. The delays are passed through
 * unchanged, and their units are left to each scheduler.
 */
package io.arenadata.adcc.agent.factory;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.metrics.executor.ProcessMetricExecutor;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.scheduler.AddMetricCountersScheduler;
import io.arenadata.adcc.agent.scheduler.GrpcServerServiceScheduler;
import io.arenadata.adcc.agent.scheduler.ProcessMetricScheduler;
import io.arenadata.adcc.agent.scheduler.SendMetricsScheduler;
import io.arenadata.adcc.agent.scheduler.UpdateClusterArchivedScheduler;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.TransactionStatusMessageHandler;

public class SchedulerFactory {

    public SendMetricsScheduler getSendMetricsScheduler(GrpcClient grpcClient, int delay) {
        return new SendMetricsScheduler(grpcClient, delay);
    }

    public ProcessMetricScheduler getProcessMetricScheduler(ProcessMetricExecutor processMetricExecutor) {
        // The interval is read from the executor itself rather than passed by the caller.
        return new ProcessMetricScheduler(processMetricExecutor, processMetricExecutor.getInterval());
    }

    public GrpcServerServiceScheduler getGrpcServerServiceScheduler(GrpcServersService grpcServersService, long delay) {
        return new GrpcServerServiceScheduler(grpcServersService, delay);
    }

    public UpdateClusterArchivedScheduler getUpdateClusterArchivedScheduler(ClusterArchivedProvider provider, int delay) {
        return new UpdateClusterArchivedScheduler(provider, delay);
    }

    /**
     * Returns an AddMetricCountersScheduler fed by both the transaction-status and the query
     * message handlers, plus the client it reports through.
     */
    public AddMetricCountersScheduler getAddTransactionCountScheduler(TransactionStatusMessageHandler transactionStatusMessageHandler,
                                                                      QueryMessageHandler queryMessageHandler,
                                                                      AdccClient client) {
        return new AddMetricCountersScheduler(transactionStatusMessageHandler, queryMessageHandler, client);
    }

}
