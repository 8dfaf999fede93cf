/*
 * Receives agent telemetry over gRPC (queries, plans, node metrics, transactions, spills, process
 * metrics, wait events, counters and short-query groups) and hands each item to the matching
 * service. Most handlers follow one pattern. They add to inCounter, check that the request's
 * cluster is active, delegate or log a skip, then reply with an empty message. Any exception that
 * reaches a handler's outer catch is logged and sent to the caller through onError. isArchived is
 * the only handler that returns data. It reports whether a cluster is inactive.
 */
package io.arenadata.adcc.grpc;

import ADBCC.AdccServiceGrpc;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Empty;

import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;
import io.arenadata.adcc.provider.ActiveClustersProvider;
import io.arenadata.adcc.provider.UIActiveRecordsProvider;
import io.arenadata.adcc.service.MetricCountersService;
import io.arenadata.adcc.service.NodeMetricService;
import io.arenadata.adcc.service.NodeService;
import io.arenadata.adcc.service.ProcessSystemMetricService;
import io.arenadata.adcc.service.QueryService;
import io.arenadata.adcc.service.ShortQueryService;
import io.arenadata.adcc.service.SpillService;
import io.arenadata.adcc.service.TransactionService;
import io.arenadata.adcc.service.WaitEventService;
import io.grpc.stub.StreamObserver;

import java.util.Collection;

import lombok.extern.slf4j.Slf4j;

import org.lognet.springboot.grpc.GRpcService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;

@Slf4j
@GRpcService
public class AdccGrpcServiceImpl extends AdccServiceGrpc.AdccServiceImplBase {

    /**
     * One shared, immutable Empty instance is reused for every acknowledgement.
     */
    private static final Empty EMPTY = Empty.getDefaultInstance();

    private final QueryService queryService;
    private final NodeMetricService nodeMetricService;
    private final NodeService nodeService;
    private final ProcessSystemMetricService processSystemMetricService;
    private final TransactionService transactionService;
    private final SpillService spillService;
    private final CounterService<String> inCounter;
    private final UIActiveRecordsProvider uiActiveRecordsProvider;
    private final ActiveClustersProvider activeClustersProvider;
    private final MetricCountersService metricCountersService;
    private final ShortQueryService shortQueryService;
    private final WaitEventService waitEventService;

    @Autowired
    public AdccGrpcServiceImpl(@Lazy final QueryService queryService,
                               @Lazy final NodeMetricService nodeMetricService,
                               @Lazy final NodeService nodeService,
                               @Lazy final ProcessSystemMetricService processSystemMetricService,
                               @Lazy final TransactionService transactionService,
                               @Lazy final SpillService spillService,
                               @Lazy final ShortQueryService shortQueryService,
                               @Lazy final WaitEventService waitEventService,
                               @Qualifier("inCounter") final CounterService<String> inCounter,
                               final UIActiveRecordsProvider uiActiveRecordsProvider,
                               final ActiveClustersProvider activeClustersProvider,
                               final MetricCountersService metricCountersService) {
        this.queryService = queryService;
        this.nodeMetricService = nodeMetricService;
        this.nodeService = nodeService;
        this.processSystemMetricService = processSystemMetricService;
        this.transactionService = transactionService;
        this.spillService = spillService;
        this.inCounter = inCounter;
        this.uiActiveRecordsProvider = uiActiveRecordsProvider;
        this.activeClustersProvider = activeClustersProvider;
        this.metricCountersService = metricCountersService;
        this.shortQueryService = shortQueryService;
        this.waitEventService = waitEventService;
    }

    /**
     * Sends the empty reply and then completes the call. Each handler calls this as the last step
     * of its try block.
     */
    private void defaultHandler(final StreamObserver<Empty> responseObserver) {
        responseObserver.onNext(EMPTY);
        responseObserver.onCompleted();
    }

    @Override
    public void healthCheck(final Empty request,
                            final StreamObserver<Empty> responseObserver) {
        try {
            // Incoming messages are counted before the cluster is checked, so messages from
            // inactive clusters are counted as well.
            inCounter.inc(EurekaUtils.getMessageName(request));
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void processSpills(SpillSnapshot request,
                              StreamObserver<Empty> responseObserver) {
        try {
            inCounter.inc(EurekaUtils.getMessageName(request));
            // Spill snapshots from inactive clusters are still acknowledged with an empty reply.
            // Only the processing is skipped.
            if (activeClustersProvider.isActive(request.getCluster())) {
                spillService.process(request);
            } else {
                log.debug("Skip spills update request from cluster id: {}", request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void createProcessMetric(final ProcessMetricSnapshot request,
                                    final StreamObserver<Empty> responseObserver) {
        try {
            inCounter.inc(EurekaUtils.getMessageName(request));
            if (activeClustersProvider.isActive(request.getCluster())) {
                processSystemMetricService.create(request);
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void isArchived(final AdccServiceModel.ClusterArchivedRequest request,
                           final StreamObserver<AdccServiceModel.ClusterArchivedResponse> responseObserver) {
        try {
            // Any cluster that activeClustersProvider does not report as active is reported as
            // archived.
            AdccServiceModel.ClusterArchivedResponse result = AdccServiceModel.ClusterArchivedResponse.newBuilder()
                    .setIsArchived(!activeClustersProvider.isActive(request.getCluster()))
                    .build();
            responseObserver.onNext(result);
            responseObserver.onCompleted();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }

    }

    @Override
    public void createQueries(final AdccServiceModel.Queries request,
                              final StreamObserver<Empty> responseObserver) {
        try {
            Collection<Query> dataList = request.getDataList();
            // List requests add the number of elements under the element type's simple name.
            // Single-message handlers increment by message name instead.
            inCounter.add(Query.class.getSimpleName(), dataList.size());
            if (activeClustersProvider.isActive(request.getCluster())) {
                dataList.forEach(value -> {
                    // Each query gets its own try, so one failing query is logged and the
                    // remaining ones are still created. The caller still gets a normal reply.
                    try {
                        queryService.create(request.getCluster(), value);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                });
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void updateQueries(final AdccServiceModel.QueryStatuses request,
                              final StreamObserver<Empty> responseObserver) {
        try {
            Collection<Query.QueryStatus> dataList = request.getDataList();
            inCounter.add(Query.QueryStatus.class.getSimpleName(), dataList.size());
            if (activeClustersProvider.isActive(request.getCluster())) {
                // There is no per-item catch here. An exception stops the loop, leaves the
                // statuses already processed applied, and makes the caller receive onError.
                dataList.forEach(value -> queryService.update(request.getCluster(), value));
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void createNodeMetrics(final AdccServiceModel.NodeMetrics request,
                                  final StreamObserver<Empty> responseObserver) {
        try {
            Collection<Plan.Node.NodeMetric> dataList = request.getDataList();
            inCounter.add(Plan.Node.NodeMetric.class.getSimpleName(), dataList.size());
            if (activeClustersProvider.isActive(request.getCluster())) {
                dataList.forEach(value -> nodeMetricService.create(request.getCluster(), value));
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void createPlans(final AdccServiceModel.Plans request,
                            final StreamObserver<Empty> responseObserver) {
        try {
            Collection<Plan> dataList = request.getDataList();
            inCounter.add(Plan.class.getSimpleName(), dataList.size());
            if (activeClustersProvider.isActive(request.getCluster())) {
                dataList.forEach(plan -> {
                    // Plans without a query id are skipped
                    if (QueryId.getDefaultInstance() == plan.getQueryId()) {
                        return;
                    }
                    // The planner data is updated on the query before the plan's nodes are
                    // created.
                    queryService.updatePlanner(request.getCluster(), plan);
                    nodeService.create(request.getCluster(), plan);
                });
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void updatePlans(final AdccServiceModel.NodeStatuses request,
                            final StreamObserver<Empty> responseObserver) {
        try {
            Collection<Plan.Node.NodeStatus> dataList = request.getDataList();
            inCounter.add(Plan.Node.NodeStatus.class.getSimpleName(), dataList.size());
            if (activeClustersProvider.isActive(request.getCluster())) {
                dataList.forEach(nodeStatus -> {
                    // Only statuses that are not locally planned reach nodeService. Locally
                    // planned ones are dropped.
                    if (!nodeStatus.getLocallyPlanned()) {
                        nodeService.update(request.getCluster(), nodeStatus);
                    }
                });
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void updateResourceGroups(final AdccServiceModel.TransactionResourceGroups request,
                                     final StreamObserver<Empty> responseObserver) {
        try {
            Collection<TransactionResourceGroup> dataList = request.getDataList();
            inCounter.add(TransactionResourceGroup.class.getSimpleName(), dataList.size());
            if (activeClustersProvider.isActive(request.getCluster())) {
                dataList.forEach(value -> queryService.updateResourceGroup(request.getCluster(), value));
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void createOrUpdateTxns(final AdccServiceModel.TransactionStatuses request,
                                   final StreamObserver<Empty> responseObserver) {
        try {
            Collection<TransactionStatus> dataList = request.getDataList();
            inCounter.add(TransactionStatus.class.getSimpleName(), dataList.size());
            if (activeClustersProvider.isActive(request.getCluster())) {
                dataList.forEach(transactionStatus -> {
                    // The transaction is stored first. Only an ABORTED status then also terminates
                    // the related query through queryService.
                    transactionService.createOrUpdate(request.getCluster(), transactionStatus);
                    if (TransactionStatus.Status.ABORTED.equals(transactionStatus.getStatus())) {
                        queryService.terminate(request.getCluster(), transactionStatus);
                    }
                });
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void addMetricCounters(final AdccServiceModel.MetricCounters request,
                                  final StreamObserver<Empty> responseObserver) {
        try {
            // Unlike the other ingest handlers, this one does not add to inCounter.
            if (activeClustersProvider.isActive(request.getCluster())) {
                metricCountersService.add(request);
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void saveShortQueryGroup(final AdccServiceModel.ShortQueryGroup request,
                                    final StreamObserver<Empty> responseObserver) {
        try {
            inCounter.inc(EurekaUtils.getMessageName(request));
            if (activeClustersProvider.isActive(request.getCluster())) {
                shortQueryService.saveShortQueryGroup(request);
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

    @Override
    public void processWaits(final AdccServiceModel.WaitStatusSnapshot request,
                             final StreamObserver<Empty> responseObserver) {
        try {
            inCounter.inc(EurekaUtils.getMessageName(request));
            if (activeClustersProvider.isActive(request.getCluster())) {
                // Wait status snapshots are passed whole to waitEventService.process, and only for
                // active clusters.
                waitEventService.process(request);
            } else {
                log.debug("Skip metrics: {} from cluster id: {}", request.getClass(), request.getCluster());
            }
            defaultHandler(responseObserver);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            responseObserver.onError(e);
        }
    }

}
