/*
 * Delivers Query messages through AdccClient.createQuery and counts the calls that returned;
 * getCountAndReset reads and clears that count. Copies differ only in queryId.ccnt.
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

import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class QueryMessageHandler extends MessageHandlerTemplate {
    private static final Logger log = LoggerFactory.getLogger(QueryMessageHandler.class);

    private final AdccClient client;
    /**
     * Handler calls can come from several receiving threads, so the counter is a LongAdder rather
     * than a plain long.
     */
    private final LongAdder queryCount = new LongAdder();

    public QueryMessageHandler(final UlpWorkerProperties ulpWorkerProperties,
                               final ProcessMetricExecutorProperties processMetricExecutorProperties,
                               final CounterService<String> inCounter,
                               final AdccClient client) {
        super(Query.class, ulpWorkerProperties, processMetricExecutorProperties, inCounter);
        this.client = client;
    }

    @Override
    protected Message copyMessage(int i, int copyFactor, Message protoMsg) {
        Query msg = (Query) protoMsg;
        // Only queryId.ccnt differs in the copy; the query text and the other fields are kept from
        // the original.
        return Query.newBuilder(msg).setQueryId(
                QueryId.newBuilder(msg.getQueryId())
                        .setCcnt(Utils.getCopyCcnt(msg.getQueryId().getCcnt(), copyFactor, i))
        ).build();
    }

    @Override
    protected void send(Message message) {
        Query query = (Query) message;
        log.trace("Query create. IN: {} - {}", Utils.getLabel(query.getQueryId()), query.getText());
        client.createQuery(query);
        // Reached only when createQuery returns; an exception skips it and is caught in the
        // template, so failed sends are not counted, while every copy that succeeds counts once.
        queryCount.increment();
    }

    public long getCountAndReset() {
        // Returns the number counted since the previous call and starts again from zero.
        return queryCount.sumThenReset();
    }
}
