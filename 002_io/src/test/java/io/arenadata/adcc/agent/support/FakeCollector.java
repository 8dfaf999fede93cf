/*
 * Implements the collector's gRPC service on a random local port and records whatever the agent
 * sends. Each RPC either appends the request data to a public list or increments a counter, then
 * answers with an empty message. isArchived instead returns the current value of archived, which
 * tests can set. Calls arrive on gRPC threads, so tests read the lists directly, usually inside an
 * await loop.
 */
package io.arenadata.adcc.agent.support;

import ADBCC.AdccServiceGrpc;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Empty;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test double of the collector server (001_io): keeps what the agent sends.
 */
public class FakeCollector extends AdccServiceGrpc.AdccServiceImplBase {
    /**
     * CopyOnWriteArrayList lets gRPC threads append while test threads iterate, and each iteration
     * sees a snapshot of the list.
     */
    public final List<Query> queries = new CopyOnWriteArrayList<>();
    public final List<Query.QueryStatus> queryStatuses = new CopyOnWriteArrayList<>();
    public final List<Plan> plans = new CopyOnWriteArrayList<>();
    public final List<Plan.Node.NodeStatus> nodeStatuses = new CopyOnWriteArrayList<>();
    public final List<Plan.Node.NodeMetric> nodeMetrics = new CopyOnWriteArrayList<>();
    public final List<TransactionStatus> transactions = new CopyOnWriteArrayList<>();
    public final List<TransactionResourceGroup> resourceGroups = new CopyOnWriteArrayList<>();
    public final List<SpillSnapshot> spills = new CopyOnWriteArrayList<>();
    public final List<ProcessMetricSnapshot> processMetrics = new CopyOnWriteArrayList<>();
    public final List<AdccServiceModel.MetricCounters> metricCounters = new CopyOnWriteArrayList<>();
    public final List<AdccServiceModel.ShortQueryGroup> shortQueryGroups = new CopyOnWriteArrayList<>();
    /**
     * This list gets one entry per createQueries call, not one per query.
     */
    public final List<Integer> clusters = new CopyOnWriteArrayList<>();
    public final AtomicInteger healthChecks = new AtomicInteger();
    public final AtomicInteger archivedRequests = new AtomicInteger();
    /**
     * archived starts as false; tests flip it to change what isArchived answers.
     */
    public final AtomicBoolean archived = new AtomicBoolean();

    private final Server server;

    public FakeCollector() throws IOException {
        // Port 0 gives a random free port. The server starts in the constructor, so getPort is
        // valid as soon as the object exists.
        server = NettyServerBuilder.forPort(0).addService(this).build().start();
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * Every unary call must end with exactly one onNext followed by onCompleted; otherwise the
     * agent's call never completes.
     */
    private static void ok(StreamObserver<Empty> observer) {
        observer.onNext(Empty.getDefaultInstance());
        observer.onCompleted();
    }

    @Override
    public void healthCheck(Empty request, StreamObserver<Empty> observer) {
        healthChecks.incrementAndGet();
        ok(observer);
    }

    @Override
    public void isArchived(AdccServiceModel.ClusterArchivedRequest request,
                           StreamObserver<AdccServiceModel.ClusterArchivedResponse> observer) {
        archivedRequests.incrementAndGet();
        observer.onNext(AdccServiceModel.ClusterArchivedResponse.newBuilder().setIsArchived(archived.get()).build());
        observer.onCompleted();
    }

    @Override
    public void createQueries(AdccServiceModel.Queries request, StreamObserver<Empty> observer) {
        clusters.add(request.getCluster());
        // The batch contents are flattened into one list, so batch boundaries are lost.
        queries.addAll(request.getDataList());
        ok(observer);
    }

    @Override
    public void updateQueries(AdccServiceModel.QueryStatuses request, StreamObserver<Empty> observer) {
        queryStatuses.addAll(request.getDataList());
        ok(observer);
    }

    @Override
    public void createPlans(AdccServiceModel.Plans request, StreamObserver<Empty> observer) {
        plans.addAll(request.getDataList());
        ok(observer);
    }

    @Override
    public void updatePlans(AdccServiceModel.NodeStatuses request, StreamObserver<Empty> observer) {
        nodeStatuses.addAll(request.getDataList());
        ok(observer);
    }

    @Override
    public void createNodeMetrics(AdccServiceModel.NodeMetrics request, StreamObserver<Empty> observer) {
        nodeMetrics.addAll(request.getDataList());
        ok(observer);
    }

    @Override
    public void createOrUpdateTxns(AdccServiceModel.TransactionStatuses request, StreamObserver<Empty> observer) {
        transactions.addAll(request.getDataList());
        ok(observer);
    }

    @Override
    public void updateResourceGroups(AdccServiceModel.TransactionResourceGroups request, StreamObserver<Empty> observer) {
        resourceGroups.addAll(request.getDataList());
        ok(observer);
    }

    @Override
    public void processSpills(SpillSnapshot request, StreamObserver<Empty> observer) {
        // Spill snapshots are stored whole, unlike most other data, so tests must flatten
        // getSpillsList themselves.
        spills.add(request);
        ok(observer);
    }

    @Override
    public void createProcessMetric(ProcessMetricSnapshot request, StreamObserver<Empty> observer) {
        processMetrics.add(request);
        ok(observer);
    }

    @Override
    public void addMetricCounters(AdccServiceModel.MetricCounters request, StreamObserver<Empty> observer) {
        metricCounters.add(request);
        ok(observer);
    }

    @Override
    public void saveShortQueryGroup(AdccServiceModel.ShortQueryGroup request, StreamObserver<Empty> observer) {
        // One group is stored per call; OlapModeTest expects exactly one.
        shortQueryGroups.add(request);
        ok(observer);
    }
}
