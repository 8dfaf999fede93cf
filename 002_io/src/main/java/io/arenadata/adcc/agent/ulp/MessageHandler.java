/*
 * Contract for consumers of decoded messages: getDataType names the protobuf class a handler
 * accepts, which is used both to pick the handler and to parse the payload, and handle receives
 * the parsed message. ErrorMessageHandler is the fallback for classes with no handler and only
 * logs.
 */
package io.arenadata.adcc.agent.ulp;

import com.google.protobuf.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface MessageHandler {
    Class<?> getDataType();

    void handle(Message protoMessage);

    class ErrorMessageHandler implements MessageHandler {
        private static final Logger log = LoggerFactory.getLogger(ErrorMessageHandler.class);

        private final Class<?> dataType;

        @Override
        public Class<?> getDataType() {
            return dataType;
        }

        @Override
        public void handle(Message message) {
            log.error("Unknown class: {}", dataType.getName());
        }

        public ErrorMessageHandler(final Class<?> dataType) {
            this.dataType = dataType;
        }
    }
}
