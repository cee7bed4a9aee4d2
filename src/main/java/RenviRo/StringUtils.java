package RenviRo;

import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Base64;

/**
 * String, byte and text helpers shared by the package.
 */
final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Unicode NFC form of the text; null stays null.
     */
    public static String normalize(String s) {
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
    }

    public static boolean contains(String s, String part) {
        return contains(s, part, false);
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
    }

    public static String getOsName() {
        return System.getProperty("os.name", "");
    }

    public static byte[] getBytes(String s, String encoding) {
        return s.getBytes(Charset.forName(encoding));
    }

    public static String toString(byte[] bytes, String encoding) {
        return new String(bytes, Charset.forName(encoding));
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decodeBase64(String s) {
        return Base64.getDecoder().decode(s);
    }
}
