/*
 * Delivers Plan.Node.NodeStatus messages through AdccClient.updatePlan, but only those that pass
 * the size check and are neither locally planned nor in INITIALIZE status. Copies differ from the
 * original only in queryId.ccnt.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.Plan;
import ADBCC.agent.QueryId;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.service.CounterService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class NodeStatusMessageHandler extends MessageHandlerTemplate {
    private static final Logger log = LoggerFactory.getLogger(NodeStatusMessageHandler.class);

    private final AdccClient client;

    public NodeStatusMessageHandler(final UlpWorkerProperties ulpWorkerProperties,
                                    final ProcessMetricExecutorProperties processMetricExecutorProperties,
                                    final CounterService<String> inCounter,
                                    final AdccClient client) {
        super(Plan.Node.NodeStatus.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected boolean validateMessage(Message protoMsg) {
        // The size limit is checked first, so an oversized message is skipped before its fields
        // are read.
        if (!super.validateMessage(protoMsg)) {
            return false;
        }
        Plan.Node.NodeStatus nodeStatus = (Plan.Node.NodeStatus) protoMsg;
        // Both conditions must hold: a locally planned message is skipped whatever its status, and
        // one in INITIALIZE is skipped even when it is not locally planned.
        if (!nodeStatus.getLocallyPlanned()
                && !Plan.Node.NodeStatus.Status.INITIALIZE.equals(nodeStatus.getStatus())) {
            return true;
        }

        log.debug("### Plan.Node.NodeStatus protoMsg was skipped");
        return false;
    }

    @Override
    protected Message copyMessage(int i, int copyFactor, Message protoMsg) {
        Plan.Node.NodeStatus msg = (Plan.Node.NodeStatus) protoMsg;
        // Each copy passes through validateMessage again; since only ccnt changes, every copy gets
        // the same verdict as the original.
        return Plan.Node.NodeStatus.newBuilder(msg).setQueryId(
                QueryId.newBuilder(msg.getQueryId())
                        .setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
        ).build();
    }

    @Override
    protected void send(Message message) {
        // The cast holds because this handler is chosen only for messages parsed as
        // Plan.Node.NodeStatus.
        client.updatePlan((Plan.Node.NodeStatus) message);
    }
}
