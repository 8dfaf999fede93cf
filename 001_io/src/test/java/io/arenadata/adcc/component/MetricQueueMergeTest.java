/*
 * Checks the merge on both MetricQueue implementations by running each test once per queue from
 * queues(). Records are added through queryUpdate or nodeUpdate, then read back with poll().
 * Updates sharing a query label, or a query label and node id, come back as one record with the
 * most advanced status and both times. Records with different keys stay separate.
 */
package io.arenadata.adcc.component;

import ADBCC.agent.Plan;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.service.impl.CounterServiceLastAtImpl;
import io.arenadata.adcc.configuration.properties.MetricQueueSizeProperties;
import io.arenadata.adcc.dto.BatchRecordsDto;
import io.arenadata.adcc.dto.record.NodeUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateBatchRecord;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

/**
 * The rule the queue's update merge rests on, for both queue types: updates of one query (or one
 * node of a query) that arrive between two polls become one record whose status is the one furthest
 * along, whatever order they came in, and which keeps the times of both.
 */
class MetricQueueMergeTest {

    /**
     * JUnit calls this factory again for each parameterized method, so every test starts with
     * empty queues.
     */
    static List<MetricQueue> queues() {
        return List.of(
                new RingMetricQueue(new MetricQueueSizeProperties(), new CounterServiceLastAtImpl<>(),
                        BatchingQueueFactory.withNonBlocking(), "test"),
                new BaseMetricQueue(1000, new CounterServiceLastAtImpl<>()));
    }

    @ParameterizedTest
    @MethodSource("queues")
    void queryStatusesMergeByOrder(MetricQueue queue) {
        // The DONE record carries only a finish time, and the RUNNING record below carries only a
        // run time.
        QueryUpdateBatchRecord done = new QueryUpdateBatchRecord("1-1-1-1", 3, QueryStatus.DONE, "admin_group");
        done.setFinishAtSec(20L);
        QueryUpdateBatchRecord running = new QueryUpdateBatchRecord("1-1-1-1", 3, QueryStatus.RUNNING, "");
        running.setRunAtSec(10L);
        // DONE is added before RUNNING, so the merge cannot be "last one wins". The expected
        // result is DONE, keeping runAt 10 from RUNNING and finishAt 20 from DONE.
        queue.queryUpdate(done);
        queue.queryUpdate(running);
        // A different label, so it stays its own record, with both times null.
        queue.queryUpdate(new QueryUpdateBatchRecord("1-2-1-1", 3, QueryStatus.QUEUED, ""));

        BatchRecordsDto polled = queue.poll();
        assertThat(polled.getQueryUpdateBatchRecords())
                .extracting(QueryUpdateBatchRecord::getQueryLabel, QueryUpdateBatchRecord::getStatus,
                        QueryUpdateBatchRecord::getRunAtSec, QueryUpdateBatchRecord::getFinishAtSec)
                .containsExactlyInAnyOrder(tuple("1-1-1-1", QueryStatus.DONE, 10L, 20L), tuple("1-2-1-1", QueryStatus.QUEUED, null, null));
        // poll drains the queue: the merged records are not returned a second time.
        assertThat(queue.poll().getQueryUpdateBatchRecords()).isEmpty();
    }

    @ParameterizedTest
    @MethodSource("queues")
    void nodeStatesMergeByOrderPerQueryAndNode(MetricQueue queue) {
        // The last argument becomes the node's finish time for FINISHED and its start time for
        // EXECUTING, which gives FINISHED with start 10 and finish 20 after the merge.
        queue.nodeUpdate(new NodeUpdateBatchRecord("q1", 3, 11, Plan.Node.NodeStatus.Status.FINISHED, 20));
        queue.nodeUpdate(new NodeUpdateBatchRecord("q1", 3, 11, Plan.Node.NodeStatus.Status.EXECUTING, 10));
        // another query's node whose label and id run together the same way ("q1" + "11", "q11" + "1")
        queue.nodeUpdate(new NodeUpdateBatchRecord("q11", 3, 1, Plan.Node.NodeStatus.Status.EXECUTING, 15));

        // The merge must key on the label and the node id as separate values, so q1/11 and q11/1
        // come back as two records.
        assertThat(queue.poll().getNodeUpdateBatchRecords())
                .extracting(NodeUpdateBatchRecord::getQueryLabel, NodeUpdateBatchRecord::getNodeId, NodeUpdateBatchRecord::getState,
                        NodeUpdateBatchRecord::getNodeStart, NodeUpdateBatchRecord::getNodeFinish)
                .containsExactlyInAnyOrder(
                        tuple("q1", 11, Plan.Node.NodeStatus.Status.FINISHED, 10L, 20L),
                        tuple("q11", 1, Plan.Node.NodeStatus.Status.EXECUTING, 15L, null));
    }
}
