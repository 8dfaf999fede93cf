/*
 * Receives Plan.Node.NodeStatusMetric messages but delivers them as Plan.Node.NodeMetric through
 * createNodeMetric, the same call NodeMetricMessageHandler uses. Copies change only queryId.ccnt.
 * The conversion happens in send, after validation, so the size limit applies to the incoming
 * NodeStatusMetric form.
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

import org.springframework.stereotype.Component;

@Component
public class NodeStatusMetricMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    public NodeStatusMetricMessageHandler(final UlpWorkerProperties ulpWorkerProperties,
                                          final ProcessMetricExecutorProperties processMetricExecutorProperties,
                                          final CounterService<String> inCounter,
                                          final AdccClient client) {
        super(Plan.Node.NodeStatusMetric.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected Message copyMessage(int i, int copyFactor, Message protoMsg) {
        Plan.Node.NodeStatusMetric msg = (Plan.Node.NodeStatusMetric) protoMsg;
        // The builder starts from the original, so only queryId.ccnt is replaced, using
        // Utils.getCopyCcnt with this copy's index.
        return Plan.Node.NodeStatusMetric.newBuilder(msg).setQueryId(
                QueryId.newBuilder(msg.getQueryId())
                        .setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
        ).build();
    }

    @Override
    protected void send(Message message) {
        Plan.Node.NodeStatusMetric nsm = (Plan.Node.NodeStatusMetric) message;
        // Only queryId, nodeId, segId, stamp and tuplesCount are carried over, so any other field
        // of the incoming message is not sent. Reassigning the parameter affects only this method.
        message = Plan.Node.NodeMetric.newBuilder()
                .setQueryId(nsm.getQueryId())
                .setNodeId(nsm.getNodeId())
                .setSegId(nsm.getSegId())
                .setStamp(nsm.getStamp())
                .setTuplesCount(nsm.getTuplesCount())
                .build();
        client.createNodeMetric((Plan.Node.NodeMetric) message);
    }
}
