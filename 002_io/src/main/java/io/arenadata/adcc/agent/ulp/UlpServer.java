/*
 * Turns decoded ULP packets into parsed messages and passes them to handlers. A subclass's start()
 * receives packets and calls process() with the header fields. process drops packets for archived
 * clusters and malformed headers, handles single-segment messages at once, and collects
 * multi-segment ones in ulpCache by signature until all segments arrive. Each new cache entry is
 * registered with ulpCacheCleaner for 25 s, after which its timer removes the entry if it is still
 * there. Finished messages are parsed and handled by UlpWorkerTask on the calling thread, with the
 * handler chosen from the message type.
 */
package io.arenadata.adcc.agent.ulp;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.TextFormat;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

// Сборщик сегментированных сообщений ULP.
public abstract class UlpServer extends AbstractBaseServer {

    // Время жизни записи в кеше
    private static final long TIMEOUT_MS = 25000;

    // Кеш собираемых сообщений
    private final Map<String, UlpMessage> ulpCache;

    // Очистка ulpCache
    protected final ContainerWithTimer<Map<String, UlpMessage>> ulpCacheCleaner;

    // Provider to figure out if cluster is archived
    private final ClusterArchivedProvider clusterArchivedProvider;

    private final ThreadNames threadName;

    /**
     * Built from the injected handlers keyed by getDataType; when two handlers claim the same
     * class, the first one wins. Unknown classes are added lazily by getMessageHandler.
     */
    private final Map<Class<?>, MessageHandler> messageHandlers;

    protected UlpServer(final ClusterArchivedProvider clusterArchivedProvider, final ExecutorService workers, final ThreadNames thrName,
                        final Collection<MessageHandler> messageHandlers) {
        super(workers);
        this.clusterArchivedProvider = clusterArchivedProvider;
        this.threadName = thrName;

        this.ulpCache = new ConcurrentHashMap<>();
        this.ulpCacheCleaner = new ContainerWithTimer<>(ulpCache);
        this.messageHandlers = messageHandlers.stream()
                .collect(Collectors.toConcurrentMap(MessageHandler::getDataType, Function.identity(), (key1, key2) -> key1, ConcurrentHashMap::new));
    }

    public abstract void start() throws UnsupportedOperationException, TextFormat.ParseException, InvalidProtocolBufferException;

    protected void process(
            final byte[] packetData, final String sig, final int cnt, final int seq, final int type, final int length
    ) {
        // if cluster with cid is archived, skip proccessing this message
        if (clusterArchivedProvider.get()) {
            return;
        }
        // Each check logs and drops the packet; nothing is cached for a rejected packet.
        if (cnt < 1 || seq < 1) {
            logger.error("Error: cnt and seq must be positive");
            return;
        }
        if (seq > cnt) {
            logger.error("Error: seq {} is greater than cnt {}", seq, cnt);
            return;
        }
        // With length -1 the buffer is cnt * 65507 bytes; Integer.MAX_VALUE / 65507 = 32782, so at
        // most 32782 segments keep that product inside an int.
        if (length < -1 || (length == -1 && cnt > Integer.MAX_VALUE / UlpMessage.UDP_MAX_PACKET_SIZE)) {
            logger.error("Error: invalid length {} for cnt {}", length, cnt);
            return;
        }
        // Only the first segment's type is used, and it indexes PACKET_TYPE_TO_CLASS, so it must
        // lie within that table or getMessageHandler would throw.
        if (seq == 1 && (type < 0 || type >= UlpUtils.PACKET_TYPE_TO_CLASS.length)) {
            logger.error("Error: unknown type {}", type);
            return;
        }

        // A single segment is never cached: its buffer is exactly length bytes (or 65507 for -1),
        // and it is handled synchronously here rather than through the workers.
        if (cnt == 1) {
            UlpMessage message = new UlpMessage(sig, cnt, length);
            if (seq == 1) {
                try {
                    message.add(seq, packetData);
                } catch (IllegalArgumentException e) {
                    logger.error("Error: {}", e.getMessage());
                    return;
                }
                message.setType(type);
                new UlpWorkerTask(message, getMessageHandler(message)).call();
            } else {
                logger.error("Error: cnt == 1, but seq == {}", seq);
            }
        } else {
            UlpMessage message;
            // The cleaner's timer evicts under the same lock, so a message is not lost between the
            // check and the read.
            synchronized (ulpCache) {
                // Only the first packet seen for a signature creates the entry, so that packet's
                // cnt and length fix the buffer size.
                if (!ulpCache.containsKey(sig)) {
                    message = new UlpMessage(sig, cnt, length);
                    this.ulpCache.put(sig, message);
                    this.ulpCacheCleaner.putKeyWithTimeout(sig, System.currentTimeMillis() + TIMEOUT_MS);
                } else {
                    message = ulpCache.get(sig);
                }
            }
            // Segments may arrive in any order; the type and declared length are taken whenever
            // segment 1 arrives.
            if (seq == 1) {
                message.setType(type);
                message.setTotalLength(length);
            }
            try {
                message.add(seq, packetData);
            } catch (IllegalArgumentException e) {
                logger.error("Error: {}", e.getMessage());
                return;
            }
            if (message.isComplete()) {
                // The entry is removed before handling so a later packet with the same signature
                // starts a new message; its cleaner deadline stays registered until it passes.
                ulpCache.remove(sig);
                new UlpWorkerTask(message, getMessageHandler(message)).call();
            }
        }
    }

    private MessageHandler getMessageHandler(UlpMessage message) {
        // For example, type 3 maps to Plan.class and finds the handler declaring Plan; type 0 with
        // no handler for TransactionStatus gets an ErrorMessageHandler, which is cached for later
        // messages.
        Class<?> clazz = UlpUtils.PACKET_TYPE_TO_CLASS[message.getType()];
        return messageHandlers.computeIfAbsent(clazz, MessageHandler.ErrorMessageHandler::new);
    }

    public long getReceivedCount() {
        return this.counter.sum();
    }

    public ThreadNames getThreadName() {
        return this.threadName;
    }
}
