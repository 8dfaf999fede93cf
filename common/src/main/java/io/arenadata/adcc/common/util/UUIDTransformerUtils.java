/*
 * Both directions go through swapFirstFields, which is its own inverse. bytesToUUID swaps the raw
 * attribute bytes into UUID order and reads them as two longs; uuidToLdapGuid writes the UUID's
 * two longs, swaps them back and escapes every byte.
 */
package io.arenadata.adcc.common.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Converts LDAP objectGUID values. The attribute holds the 16 bytes of a GUID with its first three
 * fields little-endian, so bytes 0-3, 4-5 and 6-7 are reversed against the UUID's text form.
 */
public final class UUIDTransformerUtils {

    private UUIDTransformerUtils() {
    }

    public static UUID bytesToUUID(byte[] guid) {
        ByteBuffer buffer = ByteBuffer.wrap(swapFirstFields(guid));
        // ByteBuffer is big-endian by default, so after the swap the first eight bytes form the
        // most significant bits.
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * The escaped byte form for a search filter, e.g. "(objectGUID=" + result + ")".
     */
    public static String uuidToLdapGuid(String uuid) {
        UUID value = UUID.fromString(uuid);
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(value.getMostSignificantBits());
        buffer.putLong(value.getLeastSignificantBits());
        StringBuilder result = new StringBuilder();
        for (byte b : swapFirstFields(buffer.array())) {
            // Each byte becomes a backslash and two lower-case hex digits, e.g. 0x0a gives "\0a",
            // so 16 bytes make 48 characters.
            result.append(String.format("\\%02x", b & 0xff));
        }
        return result.toString();
    }

    private static byte[] swapFirstFields(byte[] bytes) {
        // Only the first 16 bytes are read; a shorter array throws ArrayIndexOutOfBoundsException.
        return new byte[]{
                bytes[3], bytes[2], bytes[1], bytes[0],
                bytes[5], bytes[4],
                bytes[7], bytes[6],
                bytes[8], bytes[9], bytes[10], bytes[11], bytes[12], bytes[13], bytes[14], bytes[15]};
    }
}
