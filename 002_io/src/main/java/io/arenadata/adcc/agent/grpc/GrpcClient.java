/*
 * Buffers the messages the extension reports in one bounded queue per message type and forwards
 * them to the collector servers over blocking gRPC stubs. The create and update methods only
 * enqueue, and they drop and count what does not fit. send() drains each queue into a single
 * request stamped with the cluster hash and calls it on the caller's thread, while the agent's own
 * messages go to the executor pool through call(). Both paths end in callNow, which rotates over
 * the servers of a role with one shared counter and records successes in outCounter and final
 * failures in failedCounter.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.AdccServiceGrpc;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.mapper.ShortQueryGroupMapper;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.agent.properties.SocketExecutorProperties;
import io.arenadata.adcc.agent.provider.CounterServiceProvider;
import io.arenadata.adcc.agent.utils.DumpConfiguration;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;
import io.arenadata.adcc.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * The last hop to the collector servers (001). Query data and spills are queued per type and sent
 * by send(), which SendMetricsScheduler calls: one batch per type, in the order queries, statuses,
 * plans, node statuses, node metrics, spills, transactions, resource groups. Process metrics,
 * counters and short query groups are sent at once from the grpcExecutorService pool. Process
 * metrics go to the SYSTEM servers, everything else to the QUERY servers. A failed call is retried
 * on the next server up to retryCount times.
 */
@Service("grpcClient")
public class GrpcClient implements AdccClient {
    private static final Logger log = LoggerFactory.getLogger(GrpcClient.class);
    /**
     * Deadline of each attempt, not of the whole retry loop: with retryCount 2 a call to hung
     * servers can take up to 90 seconds before it is counted as failed.
     */
    private static final long CALL_DEADLINE_SEC = 30;

    private final GrpcServersService grpcServersService;
    private final ExecutorService executorService;
    private final ShortQueryGroupMapper shortQueryGroupMapper;
    private final CounterService<String> outCounter;
    private final CounterService<String> failedCounter;
    private final DumpConfiguration dumpConfiguration;
    private final int cluster;
    private final int retryCount;
    /**
     * Round-robin position shared by all roles and all threads; it only grows, and nextServer maps
     * it into the current list size.
     */
    private final AtomicInteger nextServer = new AtomicInteger();
    /**
     * Number of messages offered to the dump so far, compared with dumpSize in dump().
     */
    private final AtomicInteger dumped = new AtomicInteger();
    private final boolean dumpEnabled;

    private final BlockingQueue<Query> queries;
    private final BlockingQueue<Query.QueryStatus> queryStatuses;
    private final BlockingQueue<Plan.Node.NodeMetric> nodeMetrics;
    private final BlockingQueue<Plan> plans;
    private final BlockingQueue<Plan.Node.NodeStatus> nodeStatuses;
    private final BlockingQueue<TransactionResourceGroup> transactionResourceGroups;
    private final BlockingQueue<TransactionStatus> transactionStatuses;
    private final BlockingQueue<SpillSnapshot> spillSnapshots;

    public GrpcClient(final GrpcServersService grpcServersService,
                      final GrpcProperties properties,
                      final AdccAgentProperties adccAgentProperties,
                      @Qualifier("grpcExecutorService") final ExecutorService executorService,
                      final CounterServiceProvider counterServiceProvider,
                      final ShortQueryGroupMapper shortQueryGroupMapper,
                      final SocketExecutorProperties socketExecutorProperties,
                      final DumpConfiguration dumpConfiguration) {
        this.grpcServersService = grpcServersService;
        this.executorService = executorService;
        this.shortQueryGroupMapper = shortQueryGroupMapper;
        this.outCounter = counterServiceProvider.getOut();
        this.failedCounter = counterServiceProvider.getFailed();
        this.dumpConfiguration = dumpConfiguration;
        // Every request built here carries this hash of the lower-cased cluster name, so the
        // servers can tell the clusters apart.
        this.cluster = StringUtil.getHashcodeFromLowerCaseString(adccAgentProperties.getClusterName());
        this.retryCount = properties.getRetryCount();

        this.queries = queue(properties.getQueryQueueLimit(), properties);
        this.queryStatuses = queue(properties.getQueryStatusQueueLimit(), properties);
        this.nodeMetrics = queue(properties.getNodeMetricQueueLimit(), properties);
        this.plans = queue(properties.getPlanQueueLimit(), properties);
        this.nodeStatuses = queue(properties.getNodeStatusQueueLimit(), properties);
        this.transactionResourceGroups = queue(properties.getTransactionResourceGroupQueueLimit(), properties);
        this.transactionStatuses = queue(properties.getTransactionStatusQueueLimit(), properties);
        // Spill snapshots have no limit property of their own, so 0 makes their queue take
        // queueDefaultLimit.
        this.spillSnapshots = queue(0, properties);

        // Set last because initDump reads dumpConfiguration. initDump runs only when the socket
        // dump is enabled, and a failed start leaves dumping off for the whole life of this
        // client.
        this.dumpEnabled = socketExecutorProperties.isDumpEnabled() && initDump();
    }

    @Override
    public void createQuery(Query message) {
        add(queries, message);
    }

    @Override
    public void updateQuery(Query.QueryStatus message) {
        add(queryStatuses, message);
    }

    @Override
    public void createNodeMetric(Plan.Node.NodeMetric nodeMetric) {
        add(nodeMetrics, nodeMetric);
    }

    @Override
    public void createPlan(Plan message) {
        add(plans, message);
    }

    @Override
    public void updatePlan(Plan.Node.NodeStatus message) {
        add(nodeStatuses, message);
    }

    @Override
    public void updateResourceGroup(TransactionResourceGroup message) {
        add(transactionResourceGroups, message);
    }

    @Override
    public void createOrUpdateTxn(TransactionStatus message) {
        add(transactionStatuses, message);
    }

    @Override
    public void sendMetrics(ProcessMetricSnapshot processMetric) {
        // Process metrics are dumped only when dumpAll is set, and they are sent one by one from
        // the pool rather than batched.
        dump(processMetric, true);
        call(ServerRole.SYSTEM, EurekaUtils.getMessageName(processMetric), 1, stub -> stub.createProcessMetric(processMetric));
    }

    @Override
    public void processSpills(SpillSnapshot spillSnapshot) {
        // The extension does not know the cluster's id, so the agent stamps it.
        add(spillSnapshots, spillSnapshot.toBuilder().setCluster(cluster).build());
    }

    @Override
    public void addMetricCounters(long activeTransactionCount, long activeQueryCount) {
        // The time is taken when the counters are built, so a wait in the pool does not shift it.
        AdccServiceModel.MetricCounters request = AdccServiceModel.MetricCounters.newBuilder()
                .setCluster(cluster)
                .setDatetimeSec(CommonConfiguration.SYSTEM_CLOCK.instant().getEpochSecond())
                .setTransactionCount(activeTransactionCount)
                .setQueryCount(activeQueryCount)
                .build();
        dump(request, true);
        call(ServerRole.QUERY, EurekaUtils.getMessageName(request), 1, stub -> stub.addMetricCounters(request));
    }

    @Override
    public void saveShortQueryGroup(ShortQueryGroupDto input) {
        AdccServiceModel.ShortQueryGroup request = shortQueryGroupMapper.toShortQueryGroupProto(input, cluster);
        dump(request, true);
        call(ServerRole.QUERY, EurekaUtils.getMessageName(request), 1, stub -> stub.saveShortQueryGroup(request));
    }

    /**
     * Sends everything queued so far, one batch per message type.
     */
    public void send() {
        // Each sendBatch blocks until its RPC and retries finish, so the types go out strictly in
        // this order and a slow server delays the ones after it.
        sendBatch(queries, data -> AdccServiceModel.Queries.newBuilder().setCluster(cluster).addAllData(data).build(),
                (stub, request) -> stub.createQueries(request));
        sendBatch(queryStatuses, data -> AdccServiceModel.QueryStatuses.newBuilder().setCluster(cluster).addAllData(data).build(),
                (stub, request) -> stub.updateQueries(request));
        sendBatch(plans, data -> AdccServiceModel.Plans.newBuilder().setCluster(cluster).addAllData(data).build(),
                (stub, request) -> stub.createPlans(request));
        sendBatch(nodeStatuses, data -> AdccServiceModel.NodeStatuses.newBuilder().setCluster(cluster).addAllData(data).build(),
                (stub, request) -> stub.updatePlans(request));
        sendBatch(nodeMetrics, data -> AdccServiceModel.NodeMetrics.newBuilder().setCluster(cluster).addAllData(data).build(),
                (stub, request) -> stub.createNodeMetrics(request));
        // Spill snapshots are not merged: each drained snapshot is its own RPC, still on the
        // calling thread.
        List<SpillSnapshot> spills = new ArrayList<>();
        spillSnapshots.drainTo(spills);
        spills.forEach(request -> callNow(ServerRole.QUERY, EurekaUtils.getMessageName(request), 1, stub -> stub.processSpills(request)));
        sendBatch(transactionStatuses, data -> AdccServiceModel.TransactionStatuses.newBuilder().setCluster(cluster).addAllData(data).build(),
                (stub, request) -> stub.createOrUpdateTxns(request));
        sendBatch(transactionResourceGroups, data -> AdccServiceModel.TransactionResourceGroups.newBuilder().setCluster(cluster).addAllData(data).build(),
                (stub, request) -> stub.updateResourceGroups(request));
    }

    /**
     * What is still queued is handed to the pool before it shuts down.
     */
    @PreDestroy
    public void stop() {
        // Drains the queues through callNow on the shutdown thread, so this returns only after
        // every queued batch has been sent or counted as failed.
        send();
    }

    /**
     * A limit of 0 takes queueDefaultLimit; when that is 0 too, the queue is unbounded.
     */
    private static <T> BlockingQueue<T> queue(int limit, GrpcProperties properties) {
        int capacity = limit > 0 ? limit : properties.getQueueDefaultLimit();
        return new LinkedBlockingQueue<>(capacity > 0 ? capacity : Integer.MAX_VALUE);
    }

    /**
     * Messages are dumped before the offer, so a dropped message still appears in the dump.
     */
    private <T extends Message> void add(BlockingQueue<T> queue, T message) {
        dump(message, false);
        // offer does not block the producer; when the queue is at capacity the message is lost and
        // counted under its message name in failedCounter.
        if (!queue.offer(message)) {
            failedCounter.inc(EurekaUtils.getMessageName(message));
            log.warn("Queue of {} is full, the message is dropped", EurekaUtils.getMessageName(message));
        }
    }

    private <T extends Message, R> void sendBatch(BlockingQueue<T> queue, Function<List<T>, R> toRequest,
                                                  BatchCall<R> batchCall) {
        List<T> data = new ArrayList<>();
        // drainTo takes only what is queued at this moment; messages added meanwhile wait for the
        // next send().
        queue.drainTo(data);
        // An empty queue makes no RPC and touches no counter.
        if (data.isEmpty()) {
            return;
        }
        // The request is built once before callNow, so every retry resends the same request. The
        // counters use the first message's name and the batch size, e.g. 40 queued queries add 40
        // under the Query name.
        R request = toRequest.apply(data);
        callNow(ServerRole.QUERY, EurekaUtils.getMessageName(data.get(0)), data.size(), stub -> batchCall.call(stub, request));
    }

    private void call(ServerRole role, String name, long count, Consumer<AdccServiceGrpc.AdccServiceBlockingStub> rpc) {
        // Returns at once; the RPC, its retries and the counter updates happen on a pool thread.
        executorService.execute(() -> callNow(role, name, count, rpc));
    }

    private void callNow(ServerRole role, String name, long count, Consumer<AdccServiceGrpc.AdccServiceBlockingStub> rpc) {
        // Up to retryCount + 1 attempts, e.g. retryCount 2 allows three, and each attempt picks a
        // server afresh from the current list.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            ServerDto server = nextServer(role);
            if (server == null) {
                log.warn("No {} server to send {} {}", role, count, name);
                // With no server available the remaining attempts are skipped and the whole count
                // goes to failedCounter.
                break;
            }
            try {
                rpc.accept(server.getBlockStub().withDeadlineAfter(CALL_DEADLINE_SEC, TimeUnit.SECONDS));
                // A success is counted once per call, by message count, however many attempts it
                // took.
                outCounter.add(name, count);
                return;
            } catch (Exception e) {
                log.warn("Sending {} {} to {} failed: {}", count, name, server.getTarget(), e.getMessage());
                // The failed server is handed to grpcServersService, which may drop it before the
                // next attempt reads the list.
                grpcServersService.remove(server);
            }
        }
        // Reached only when every attempt failed or no server was available; the data is then
        // lost.
        failedCounter.add(name, count);
    }

    private ServerDto nextServer(ServerRole role) {
        try {
            List<ServerDto> servers = new ArrayList<>(grpcServersService.getServers(role));
            // Copying fixes the size used for this pick, and floorMod keeps the index valid after
            // the counter overflows: a counter of -3 with 2 servers gives index 1, not -1.
            return servers.isEmpty() ? null : servers.get(Math.floorMod(nextServer.getAndIncrement(), servers.size()));
        } catch (Exception e) {
            // The list can change while it is copied; the next attempt reads it again.
            log.debug("Cannot read the {} servers: {}", role, e.getMessage());
            return null;
        }
    }

    private boolean initDump() {
        try {
            // The recorder writes into the working directory of the agent process; init returning
            // false leaves dumping off without an error log.
            if (dumpConfiguration.getDumpRecorder().init(System.getProperty("user.dir"), dumpConfiguration.getDumpSize(),
                    dumpConfiguration.getDumpFormat(), dumpConfiguration.isDumpAll())) {
                Thread thread = dumpConfiguration.getDumpRecorder().getDumpFileThread();
                // As a daemon thread it does not keep the JVM alive at shutdown.
                thread.setDaemon(true);
                thread.start();
                return true;
            }
        } catch (Exception e) {
            log.error("Cannot start the message dump: {}", e.getMessage(), e);
        }
        return false;
    }

    /**
     * The first dumpSize messages are dumped: the extension's messages, and with dumpAll also what
     * the agent makes itself (process metrics, counters, short query groups).
     */
    private void dump(Message message, boolean ownMessage) {
        // The counter is incremented only for messages that pass the first two checks, e.g. with
        // dumpSize 3 the fourth eligible message sees 3 and is not dumped.
        if (dumpEnabled && (!ownMessage || dumpConfiguration.isDumpAll())
                && dumped.getAndIncrement() < dumpConfiguration.getDumpSize()) {
            dumpConfiguration.getDumpRecorder().dumpMessage(message);
        }
    }

    /**
     * Lets sendBatch pass a request of any type together with the stub chosen for each attempt.
     */
    @FunctionalInterface
    private interface BatchCall<R> {
        void call(AdccServiceGrpc.AdccServiceBlockingStub stub, R request);
    }
}
