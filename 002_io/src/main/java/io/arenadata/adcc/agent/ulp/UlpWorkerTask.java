/*
 * Parses one complete UlpMessage and hands the result to its handler. The protobuf class comes
 * from the handler's getDataType, and its static parseFrom(byte[]) is called through reflection.
 * Any failure in trimming, parsing or handling is logged rather than thrown.
 */
package io.arenadata.adcc.agent.ulp;

import com.google.protobuf.Message;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UlpWorkerTask implements Callable<Message> {
    private static final Logger log = LoggerFactory.getLogger(UlpWorkerTask.class);
    private static final Class<?>[] BYTE_ARRAY_CLASS = new Class[]{byte[].class};

    private final UlpMessage message;
    private final MessageHandler messageHandler;

    public UlpWorkerTask(final UlpMessage message, final MessageHandler messageHandler) {
        this.message = message;
        this.messageHandler = messageHandler;
    }

    @Override
    public Message call() {
        Message protoMsg;
        try {
            protoMsg = getProtoMsg(message);
            messageHandler.handle(protoMsg);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        // Always returns null; the return value exists only to satisfy Callable.
        return null;
    }

    private Message getProtoMsg(final UlpMessage message) throws Exception {
        // A class without a public static parseFrom(byte[]) fails here with NoSuchMethodException,
        // which call() logs.
        Method m = messageHandler.getDataType().getMethod("parseFrom", BYTE_ARRAY_CLASS);
        return (Message) m.invoke(null, new Object[]{getMessageData(message)});
    }

    /**
     * Извлечение данных из сообщения
     * Буфер собранного сообщения может быть больше заявленной длины
     * сообщения. В этом случае данные обрезаются до заявленной длины.
     */
    private byte[] getMessageData(final UlpMessage message) {
        byte[] data = message.getData();
        // For example, a 3-segment message with length -1 has a 196521-byte buffer; once segment 1
        // sets a length of 131000, only those first 131000 bytes are parsed.
        if (data.length > message.getTotalLength()) {
            return Arrays.copyOfRange(data, 0, message.getTotalLength());
        }
        return data;
    }
}
