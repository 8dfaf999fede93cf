/*
 * Registers a handler for SpillAggregateSnapshot messages whose send only writes a debug log line.
 * These messages are accepted through the base template but are never forwarded to any client.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.SpillAggregateSnapshot;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.common.service.CounterService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Deprecated(forRemoval = true)
//TODO delete
public class SpillAggregationSnapshotMessageHandler extends MessageHandlerTemplate {
    private final static Logger log = LoggerFactory.getLogger(SpillAggregationSnapshotMessageHandler.class);

    public SpillAggregationSnapshotMessageHandler(
            UlpWorkerProperties ulpWorkerProperties,
            ProcessMetricExecutorProperties processMetricExecutorProperties,
            CounterService<String> inCounter
    ) {
        super(SpillAggregateSnapshot.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
    }

    @Override
    protected void send(Message message) {
        log.debug("SpillAggregateSnapshots are no longer processed");
    }
}
