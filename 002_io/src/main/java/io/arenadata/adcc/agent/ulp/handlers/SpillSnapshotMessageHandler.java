/*
 * Splits each incoming SpillSnapshot into one snapshot per query id and sends each through
 * AdccClient.processSpills. filterAndSend is overridden so that validation applies to each query
 * id group rather than to the whole message. Each rebuilt group is handed to the sender supplied
 * by the caller.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.SpillSnapshot;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class SpillSnapshotMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    public SpillSnapshotMessageHandler(
            UlpWorkerProperties ulpWorkerProperties,
            ProcessMetricExecutorProperties processMetricExecutorProperties,
            CounterService<String> inCounter,
            AdccClient client
    ) {
        super(SpillSnapshot.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected void filterAndSend(Message protoMsg, Consumer<Message> sender) {
        SpillSnapshot spillSnapshot = (SpillSnapshot) protoMsg;
        spillSnapshot.getSpillsList().stream()
                .collect(Collectors.groupingBy(SpillSnapshot.Spill::getQueryId, Collectors.toList()))
                .entrySet()
                .stream()
                .filter(entry -> validateMessage(entry.getKey()))
                .map(Map.Entry::getValue)
                .map(spills -> SpillSnapshot.newBuilder()
                        .addAllSpills(spills)
                        .setCluster(spillSnapshot.getCluster())
                        .setStamp(spillSnapshot.getStamp())
                        .build())
                .forEach(sender);
    }

    @Override
    public void send(Message message) {
        client.processSpills((SpillSnapshot) message);
    }
}
