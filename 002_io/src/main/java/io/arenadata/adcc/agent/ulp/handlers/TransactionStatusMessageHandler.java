/*
 * Forwards transaction status messages to AdccClient.createOrUpdateTxn and counts how many of the
 * sent messages had status ACTIVE. The counter is a LongAdder, so concurrent send calls can
 * increment it, and getCountAndReset drains it.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.TransactionStatus;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import java.util.concurrent.atomic.LongAdder;

import org.springframework.stereotype.Component;

@Component
public class TransactionStatusMessageHandler extends MessageHandlerTemplate {
    private final AdccClient client;
    private final LongAdder transactionCount = new LongAdder();

    public TransactionStatusMessageHandler(
            UlpWorkerProperties ulpWorkerProperties,
            ProcessMetricExecutorProperties processMetricExecutorProperties,
            CounterService<String> inCounter,
            AdccClient client
    ) {
        super(TransactionStatus.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected void send(Message message) {
        TransactionStatus transactionStatus = (TransactionStatus) message;
        // The client call comes before the count, so an exception from createOrUpdateTxn leaves
        // the message uncounted.
        client.createOrUpdateTxn(transactionStatus);
        if (TransactionStatus.Status.ACTIVE.equals(transactionStatus.getStatus()))
            transactionCount.increment();
    }

    public long getCountAndReset() {
        // Returns the ACTIVE count since the previous call and zeroes it. For example, three
        // ACTIVE sends and one send with another status give 3, and the next call gives 0.
        return transactionCount.sumThenReset();
    }
}
