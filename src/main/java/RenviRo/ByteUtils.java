/*
 * Static helpers, used without an instance since the constructor is private.
 */
package RenviRo;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] slice(byte[] data, int offset, int length) {
        // Throws when offset is past the end; a range running past the end is padded with zeros.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static boolean equal(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Negative bytes print unsigned: {0x0A, -1} gives 0AFF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
