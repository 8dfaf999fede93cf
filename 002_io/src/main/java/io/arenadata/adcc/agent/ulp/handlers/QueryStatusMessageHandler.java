/*
 * Forwards query status protobuf messages to AdccClient.updateQuery after dropping those whose
 * status is in a fixed skip set, and builds copies whose query id ccnt is rewritten. The base
 * MessageHandlerTemplate gets the message class through the constructor, and this subclass
 * overrides validation, copying and sending.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import ADBCC.agent.Query;
import ADBCC.agent.QueryId;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.utils.Utils;
import io.arenadata.adcc.common.service.CounterService;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class QueryStatusMessageHandler extends MessageHandlerTemplate {
    private static final Logger log = LoggerFactory.getLogger(QueryStatusMessageHandler.class);

    /**
     * Statuses listed here make validateMessage return false, so such updates never reach send;
     * for example a message with status PLANNING is logged at debug level and dropped.
     */
    private static final Collection<Query.QueryStatus.Status> SKIP_STATUS_LIST = Arrays.asList(
            Query.QueryStatus.Status.EXISTING,
            Query.QueryStatus.Status.PLANNING,
            Query.QueryStatus.Status.FINISHING,
            Query.QueryStatus.Status.BLOCKED,
            Query.QueryStatus.Status.IDLE_TRANSACTION
    );

    private final AdccClient client;

    public QueryStatusMessageHandler(
            UlpWorkerProperties ulpWorkerProperties,
            ProcessMetricExecutorProperties processMetricExecutorProperties,
            CounterService<String> inCounter,
            AdccClient client
    ) {
        super(Query.QueryStatus.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected boolean validateMessage(Message protoMsg) {
        // The base check runs first, so a message it rejects is turned down without its status
        // being inspected.
        if (!super.validateMessage(protoMsg))
            return false;
        Query.QueryStatus queryStatus = (Query.QueryStatus) protoMsg;
        if (SKIP_STATUS_LIST.contains(queryStatus.getStatus())) {
            log.debug("### Query.QueryStatus protoMsg was skipped");
            return false;
        }
        return true;
    }

    @Override
    protected Message copyMessage(int i, int copyFactor, Message protoMsg) {
        Query.QueryStatus msg = (Query.QueryStatus) protoMsg;
        return Query.QueryStatus.newBuilder(msg)
                .setQueryId(
                        QueryId.newBuilder(msg.getQueryId())
                                .setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
                )
                .build();
    }

    @Override
    protected void send(Message message) {
        client.updateQuery((Query.QueryStatus) message);
    }
}
