/*
 * Common path for all typed handlers: handle() processes the message once and then copyFactor
 * extra copies, each going through validation, counting, timing and the subclass's send().
 * Subclasses supply the protobuf class and the transport in send, and may tighten validateMessage
 * or override copyMessage to alter each copy. Exceptions from send are logged and swallowed, so
 * one failed delivery does not stop the copies after it.
 */
package io.arenadata.adcc.agent.ulp.handlers;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;
import io.arenadata.adcc.agent.properties.UlpWorkerProperties;
import io.arenadata.adcc.agent.ulp.MessageHandler;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.common.util.EurekaUtils;

import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessageHandlerTemplate implements MessageHandler {
    private static final Logger log = LoggerFactory.getLogger(MessageHandlerTemplate.class);

    /**
     * Measured in milliseconds; only sends slower than this are logged.
     */
    private static final int QUIET_SEND_LIMIT = 500;

    private final Class<?> dataType;
    private final UlpWorkerProperties ulpWorkerProperties;
    private final ProcessMetricExecutorProperties processMetricExecutorProperties;
    private final CounterService<String> inCounter;

    @Override
    public Class<?> getDataType() {
        return dataType;
    }

    @Override
    public final void handle(Message protoMsg) {
        process(protoMsg);
        // A copy factor of 0 or less processes only the original; a factor of 2 processes the
        // original plus copies 1 and 2, and each is validated separately.
        if (processMetricExecutorProperties.getCopyFactor() > 0) {
            IntStream.rangeClosed(1, processMetricExecutorProperties.getCopyFactor()).forEach(
                    i -> process(
                            copyMessage(i, processMetricExecutorProperties.getCopyFactor(), protoMsg)
                    ));
        }
    }

    /**
     * By default the same instance is returned, so with a copy factor the identical message is
     * sent again.
     */
    protected Message copyMessage(int i, int copyFactor, final Message protoMsg) {
        return protoMsg;
    }

    private void process(Message protoMsg) {
        filterAndSend(protoMsg, msg -> {
            // The message is counted after validation passes and before sending, so sends that
            // later fail are still counted.
            inCounter.inc(EurekaUtils.getMessageName(msg));

            long start = System.currentTimeMillis();
            add(msg);
            long time = System.currentTimeMillis() - start;
            if (time > QUIET_SEND_LIMIT) {
                log.debug("Handle message took {} ms", time);
            }
        });
    }

    protected void filterAndSend(Message protoMsg, Consumer<Message> sender) {
        if (validateMessage(protoMsg)) {
            sender.accept(protoMsg);
        }
    }

    protected boolean validateMessage(Message protoMsg) {
        // Integer division rounds down. With a limit of 1024, a 1048575-byte message is 1023 KB
        // and passes, while a 1048576-byte one is 1024 KB and is skipped.
        final int messageSize = protoMsg.getSerializedSize() / 1024;
        if (ulpWorkerProperties.getMaxMessageKbSize() <= messageSize) {
            log.debug("### Proto msg was skipped by size: {} >= {}", messageSize, ulpWorkerProperties.getMaxMessageKbSize());
            return false;
        }
        return true;
    }

    private void add(Message message) {
        try {
            // Catching here keeps a failing send from escaping process(), so the remaining copies
            // are still processed.
            send(message);
        } catch (Exception e) {
            log.error("Error while processing message: {}", e.getMessage());
        }
    }

    protected abstract void send(Message message);

    public MessageHandlerTemplate(final Class<?> dataType, final UlpWorkerProperties ulpWorkerProperties,
                                  final ProcessMetricExecutorProperties processMetricExecutorProperties,
                                  final CounterService<String> inCounter) {
        this.dataType = dataType;
        this.ulpWorkerProperties = ulpWorkerProperties;
        this.processMetricExecutorProperties = processMetricExecutorProperties;
        this.inCounter = inCounter;
    }
}
