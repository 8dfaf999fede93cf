/*
 * Exercises UlpServer through a subclass whose start() does nothing and whose receive() calls
 * process() directly, so each segment is fed with its header values and no socket is opened. The
 * one handler accepts Query messages and records them in handled. Segments are cut with the same
 * body sizes the extension uses, and expire() runs the cache cleaner on demand instead of on its
 * schedule.
 */
package io.arenadata.adcc.agent.ulp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import ADBCC.agent.Query;
import ADBCC.agent.QueryId;

import com.google.protobuf.Message;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Reassembly of segmented ULP messages, expiry of unfinished ones and unknown packet types.
 */
@ExtendWith(OutputCaptureExtension.class)
class UlpServerTest {
    /**
     * This type code appears only in the first segment's header; later segments send 0.
     */
    private static final int QUERY_TYPE = 1;

    /**
     * Collects every message passed to the handler, so tests can compare its bytes with the body
     * that was sent.
     */
    private final List<Message> handled = new CopyOnWriteArrayList<>();
    private final TestServer server = new TestServer(new MessageHandler() {
        @Override
        public Class<?> getDataType() {
            return Query.class;
        }

        @Override
        public void handle(Message protoMessage) {
            handled.add(protoMessage);
        }
    });

    /**
     * A text of 150,000 characters makes the encoded body larger than two segments.
     */
    private static byte[] bigQuery(int ssid) {
        return Query.newBuilder().setQueryId(QueryId.newBuilder().setSsid(ssid))
                .setText("z".repeat(150_000)).build().toByteArray();
    }

    /**
     * Segment bodies as the extension cuts them: 65435 bytes in the first, 65443 in the others.
     */
    private static List<byte[]> segments(byte[] body) {
        List<byte[]> segments = new ArrayList<>();
        int offset = 0;
        // For a body of length L just above 150,000, the first segment takes 65,435 bytes, the
        // second 65,443 bytes, and the third the remaining L - 130,878 bytes.
        for (int seq = 1; offset < body.length; seq++) {
            int size = Math.min(body.length - offset, seq == 1 ? UlpMessage.UDP_MAX_BODY_SIZE_1 : UlpMessage.UDP_MAX_BODY_SIZE_N);
            segments.add(Arrays.copyOfRange(body, offset, offset + size));
            offset += size;
        }
        return segments;
    }

    private void receive(String sig, List<byte[]> segments, int seq, int length) {
        // Only the first segment carries the type and the total length; the others send 0 and -1.
        server.receive(segments.get(seq - 1), sig, segments.size(), seq, seq == 1 ? QUERY_TYPE : 0, seq == 1 ? length : -1);
    }

    @Test
    void segmentsArePutTogetherInAnyOrder() throws Exception {
        byte[] body = bigQuery(7);
        List<byte[]> segments = segments(body);
        assertThat(segments).hasSize(3);

        receive("in-order", segments, 1, body.length);
        receive("in-order", segments, 2, body.length);
        // Nothing reaches the handler until every segment with the same sig has arrived.
        assertThat(handled).isEmpty();
        receive("in-order", segments, 3, body.length);
        // The second message uses a different sig, so both are reassembled separately, this one
        // from the last segment back to the first.
        receive("reversed", segments, 3, body.length);
        receive("reversed", segments, 2, body.length);
        receive("reversed", segments, 1, body.length);

        // Both messages must come out byte-for-byte equal to the original body, whatever order the
        // segments arrived in.
        assertThat(handled).hasSize(2).allSatisfy(message -> assertThat(message.toByteArray()).isEqualTo(body));
    }

    @Test
    void unfinishedMessagesExpire() throws Exception {
        byte[] body = bigQuery(8);
        List<byte[]> segments = segments(body);
        receive("late", segments, 1, body.length);
        receive("late", segments, 2, body.length);

        // the cache keeps an unfinished message for 25 s
        Thread.sleep(25_500);
        // Runs the cleaner pass directly rather than waiting for its schedule.
        server.expire();
        // After expiry this last segment cannot complete the message, so nothing is handled.
        receive("late", segments, 3, body.length);

        assertThat(handled).isEmpty();
    }

    @Test
    void unknownTypesAndTypesWithoutHandlerAreDropped(CapturedOutput output) {
        byte[] body = bigQuery(9);
        // A single-segment packet with count 1 and seq 1, but type 42 has no known class.
        server.receive(body, "unknown", 1, 1, 42, body.length);
        // Type 9 resolves to LockSnapshot, which has no registered handler, so an empty body with
        // length 0 is enough.
        server.receive(new byte[0], "lock", 1, 1, 9, 0);

        assertThat(handled).isEmpty();
        // Both drops must appear in the captured console output.
        assertThat(output.getOut()).contains("Error: unknown type 42", "Unknown class: ADBCC.agent.LockSnapshot");
    }

    private static class TestServer extends UlpServer {
        TestServer(MessageHandler handler) {
            // The server gets a mocked archive provider, a single-thread executor and only the
            // Query handler.
            super(mock(ClusterArchivedProvider.class), Executors.newSingleThreadExecutor(), ThreadNames.ULP_SERVER, List.of(handler));
        }

        @Override
        public void start() {
        }

        void receive(byte[] data, String sig, int cnt, int seq, int type, int length) {
            process(data, sig, cnt, seq, type, length);
        }

        void expire() {
            // Runs one pass of the server's ulpCacheCleaner, which drops unfinished messages older
            // than the cache window.
            ulpCacheCleaner.doIt();
        }
    }
}
