/*
 * Records a node state change with its start and/or finish time and turns it into one of four
 * update calls. calculateQueryType chooses the single-timestamp form when either time is missing
 * and the start-and-finish form when both are present; getQueryTypeWithId maps these to their
 * PK-keyed counterparts. getArgs and getQueryType each recompute the choice. If a setter runs
 * between fetching the type and fetching the arguments, the two will disagree.
 */
package io.arenadata.adcc.dto.record;

import ADBCC.agent.Plan.Node.NodeStatus;

import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.utils.Utils;

import java.sql.Timestamp;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * Class for fast update batch update operations
 */
@Getter
public class NodeUpdateBatchRecord extends AbstractCacheBatchRecord {
    private final int nodeId;
    private final NodeStatus.Status state;
    @Setter
    private Long nodeStart;
    @Setter
    private Long nodeFinish;

    public NodeUpdateBatchRecord(String queryLabel,
                                 int retryCount,
                                 int nodeId,
                                 NodeStatus.Status nodeStatus,
                                 long stamp) {

        super(queryLabel, retryCount);
        this.nodeId = nodeId;
        this.state = nodeStatus;
        // An EXECUTING status stores the stamp as the start time, and any other status, including
        // null, stores it as the finish time. A freshly built record therefore always has one time
        // missing and uses the single-timestamp variant.
        if (NodeStatus.Status.EXECUTING.equals(this.state)) nodeStart = stamp;
        else nodeFinish = stamp;
    }

    public NodeUpdateBatchRecord(
            String queryLabel,
            int retryCount,
            int nodeId,
            NodeStatus.Status nodeStatus,
            Long nodeStart,
            Long nodeFinish) {

        super(queryLabel, retryCount);
        this.nodeId = nodeId;
        this.state = nodeStatus;
        this.nodeStart = nodeStart;
        this.nodeFinish = nodeFinish;
    }

    @Override
    protected Object[] getArgsWithId() {
        if (PostgresQueryType.NODE_UPDATE.equals(calculateQueryType())) {
            // Uses whichever time is present, start first: for example, nodeStart=null and
            // nodeFinish=42 give a stamp built from 42.
            Timestamp stamp = Utils.convertToTimestamp(Optional.ofNullable(nodeStart).orElse(nodeFinish));
            return new Object[]{state, state,
                    state, stamp,
                    state, stamp,
                    getQueryIdPK(), nodeId
            };
        } else {
            return new Object[]{state, state,
                    Utils.convertToTimestamp(nodeStart), Utils.convertToTimestamp(nodeFinish),
                    getQueryIdPK(), nodeId
            };
        }
    }

    @Override
    protected Object[] getArgsWithoutId() {
        if (PostgresQueryType.NODE_UPDATE.equals(calculateQueryType())) {
            // Same layout as the PK variant, with the query label in the slot the PK occupies
            // there, just before nodeId.
            Timestamp stamp = Utils.convertToTimestamp(Optional.ofNullable(nodeStart).orElse(nodeFinish));
            return new Object[]{state, state,
                    state, stamp,
                    state, stamp,
                    getQueryLabel(), nodeId
            };
        } else {
            return new Object[]{state, state,
                    Utils.convertToTimestamp(nodeStart), Utils.convertToTimestamp(nodeFinish),
                    getQueryLabel(), nodeId
            };
        }
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        return PostgresQueryType.NODE_UPDATE.equals(calculateQueryType()) ?
                PostgresQueryType.NODE_UPDATE_ID : PostgresQueryType.NODE_UPDATE_START_FINISH_ID;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return calculateQueryType();
    }

    /**
     * Example: nodeStart=5 with nodeFinish=null gives NODE_UPDATE, and nodeStart=5 with
     * nodeFinish=9 gives NODE_UPDATE_START_FINISH.
     */
    private PostgresQueryType calculateQueryType() {
        return nodeStart == null || nodeFinish == null ?
                PostgresQueryType.NODE_UPDATE : PostgresQueryType.NODE_UPDATE_START_FINISH;
    }
}
