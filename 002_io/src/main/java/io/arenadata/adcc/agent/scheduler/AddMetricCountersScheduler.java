/*
 * Spring calls schedule with a fixed delay; each call reads and zeroes both handler counters and
 * passes them to the client.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.TransactionStatusMessageHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Sends the number of transactions and queries started since the previous run.
 */
@Slf4j
@RequiredArgsConstructor
public class AddMetricCountersScheduler {

    private static final String NAME = "AddMetricCountersScheduler";

    private final TransactionStatusMessageHandler transactionStatusMessageHandler;
    private final QueryMessageHandler queryMessageHandler;
    private final AdccClient client;

    /**
     * The property value is in milliseconds.
     */
    @Scheduled(fixedDelayString = "${transaction-count.interval:60000}")
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            // Each counter is reset as it is read, so a call reports only what was counted since
            // the previous one; the transaction count is passed first.
            client.addMetricCounters(transactionStatusMessageHandler.getCountAndReset(), queryMessageHandler.getCountAndReset());
        } catch (Exception ex) {
            log.error("Error running scheduler {}. {}", NAME, ex.getMessage(), ex);
        }
    }
}
