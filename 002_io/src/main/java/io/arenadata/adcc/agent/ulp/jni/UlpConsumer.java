/*
 * Runs the receive loop for a UlpServer. It pulls AdbccPacket objects from a UlpService, hands
 * those with a positive receive result and their header fields to UlpServer.process, and sleeps
 * briefly on negative results. start blocks the calling thread until it is interrupted, and stop
 * calls UlpServer.stop and then UlpService.stop.
 */
package io.arenadata.adcc.agent.ulp.jni;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.TextFormat;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.ulp.MessageHandler;
import io.arenadata.adcc.agent.ulp.UlpServer;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UlpConsumer extends UlpServer {
    private static final Logger logger = LoggerFactory.getLogger(UlpConsumer.class);

    private final UlpService ulpService;

    public UlpConsumer(
            final UlpService ulpService,
            final ClusterArchivedProvider clusterArchivedProvider,
            final ExecutorService workers,
            final ThreadNames threadName,
            final Collection<MessageHandler> messageHandlers
    ) {
        super(clusterArchivedProvider, workers, threadName, messageHandlers);
        this.ulpService = ulpService;
    }

    @Override
    public void start() throws TextFormat.ParseException, InvalidProtocolBufferException {
        // The cache cleaner timer is started before the first receive and is stopped only after
        // the loop exits.
        ulpCacheCleaner.startTimer(10);
        do {
            final AdbccPacket inputPacket = ulpService.receive();
            if (inputPacket != null && inputPacket.getReceiveResult() > 0) {
                inc();
                // A failure while processing one packet is logged, and the loop goes on to the
                // next receive.
                try {
                    processPacket(inputPacket);
                } catch (Throwable e) {
                    logger.error("UlpConsumer::start() exception: {}", e.getMessage());
                }
            }
            if (inputPacket != null && inputPacket.getReceiveResult() < 0) {
                // On a negative result the thread sleeps 1 ms before the next receive; a zero
                // result or a null packet loops again at once.
                int millisecondsToWait = 1;
                try {
                    Thread.sleep(millisecondsToWait);
                } catch (InterruptedException e) {
                    logger.info("UlpConsumer InterruptedException: {}", e.getMessage());
                    // Catching InterruptedException clears the thread's interrupt flag, so the
                    // loop condition would not see it; the break is what ends the loop in that
                    // case.
                    break;
                }
            }
        } while (!Thread.currentThread().isInterrupted());
        logger.info("ulpCacheCleaner [ContainerWithTimer<Map<String, UlpMessage>>] stop");
        ulpCacheCleaner.stop();
        logger.info("UlpConsumer::start() has been interrupted");
    }

    @Override
    public void stop() {
        logger.info("UlpConsumer stop");
        super.stop();
        ulpService.stop();
    }

    private void processPacket(final AdbccPacket inputPacket) {
        if (inputPacket.getReceiveResult() > -1) {
            int cnt = inputPacket.getULPHeaderCnt();
            int seq = inputPacket.getULPHeaderSeq();
            int length = inputPacket.getPacketHeaderLength();
            int type = inputPacket.getPacketHeaderType();
            String sig = inputPacket.getULPHeaderSig();
            process(inputPacket.getReceivingDataBuffer(), sig, cnt, seq, type, length);
        }
    }
}
