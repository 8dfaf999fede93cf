/*
 * Reassembles one message from numbered segments into a single preallocated buffer. The buffer is
 * sized from the declared length or, for length -1, from segment count times the maximum packet
 * size. add places each segment at a fixed offset derived from its sequence number, and isComplete
 * reports when totalCount successful add calls have been made.
 */
package io.arenadata.adcc.agent.ulp;

// Класс для сборки сегментированного протобуфер сообщения
public class UlpMessage {
    public static final int ULP_HEADER_SIZE = 64;
    public static final int PACKET_HEADER_SIZE = 8;
    public static final int UDP_MAX_PACKET_SIZE = 65507;
    /**
     * UDP_MAX_BODY_SIZE_1 equals UDP_MAX_PACKET_SIZE minus both header sizes (65507-64-8), and
     * UDP_MAX_BODY_SIZE_N equals it minus ULP_HEADER_SIZE only (65507-64).
     */
    public static final int UDP_MAX_BODY_SIZE_1 = 65435;
    public static final int UDP_MAX_BODY_SIZE_N = 65443;

    // Идентификатор сегментированного сообщения
    private final String signature;

    // Общее количество сегментов в сообщении
    private final int totalCount;

    // Собранное сообщение
    private final byte[] data;

    // Количество собранных сегментов
    private int count;

    // Тип принятого сообщения
    private int type;

    // Размер сообщения
    private int totalLength;

    public UlpMessage(final String signature, final int totalCount, final int totalLength) {
        this.signature = signature;
        this.count = 0;
        this.totalCount = totalCount;
        this.totalLength = totalLength;
        if (totalLength == -1) {
            // This is an int product; UlpServer limits totalCount so it cannot overflow.
            this.data = new byte[totalCount * UlpMessage.UDP_MAX_PACKET_SIZE];
        } else {
            this.data = new byte[totalLength];
        }
    }

    public void add(final int sequenceId, final byte[] bodyPartData) {
        // Segment 1 starts at 0, segment 2 at 65435 and segment 3 at 65435+65443=130878; a segment
        // shorter than its slot leaves zero bytes before the next one.
        long offset = 0;
        if (sequenceId > 1) {
            offset += UlpMessage.UDP_MAX_BODY_SIZE_1;
        }
        if (sequenceId > 2) {
            offset += (long) UlpMessage.UDP_MAX_BODY_SIZE_N * (sequenceId - 2);
        }
        // The check uses long arithmetic so a huge sequence number cannot wrap into a negative
        // index; when it throws, nothing is copied and count is unchanged.
        if (offset + bodyPartData.length > data.length) {
            throw new IllegalArgumentException("Segment " + sequenceId + " of " + bodyPartData.length
                    + " bytes does not fit into message of " + data.length + " bytes");
        }
        System.arraycopy(bodyPartData, 0, data, (int) offset, bodyPartData.length);

        // count rises on every successful call, including one that repeats an already stored
        // sequence number.
        this.count++;
    }

    public boolean isComplete() {
        return this.count == this.totalCount;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public void setType(final int typeId) {
        this.type = typeId;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }
}
