/*
 * Hands TransactionResourceGroup messages to AdccClient.updateResourceGroup. The constructor
 * registers the message class with MessageHandlerTemplate and keeps the client that send uses.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.TransactionResourceGroup;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import org.springframework.stereotype.Component;

@Component
public class TransactionResourceGroupMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;

    public TransactionResourceGroupMessageHandler(
            UlpWorkerProperties ulpWorkerProperties,
            ProcessMetricExecutorProperties processMetricExecutorProperties,
            CounterService<String> inCounter,
            AdccClient client
    ) {
        super(TransactionResourceGroup.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected void send(Message message) {
        client.updateResourceGroup((TransactionResourceGroup) message);
    }
}
