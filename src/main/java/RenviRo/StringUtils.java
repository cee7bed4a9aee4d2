package RenviRo;

import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false, ignoring case;
     * anything else, null included, gives the default.
     */
    public static boolean toBoolean(String s, boolean defaultValue) {
        if (s != null) {
            switch (s.trim().toLowerCase()) {
                case "true": case "yes": case "on": case "1":
                    return true;
                case "false": case "no": case "off": case "0":
                    return false;
                default:
            }
        }
        return defaultValue;
    }

    public static int toInt(String s, int defaultValue) {
        try {
            return s == null ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean inArray(String[] array, String s, boolean ignoreCase) {
        for (String item : array) {
            if (ignoreCase ? equalsIgnoreCase(item, s) : item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parts between each occurrence of the separator, empty ones included.
     */
    public static String[] split(String s, String separator) {
        return s.split(Pattern.quote(separator), -1);
    }

    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }

    /**
     * Fills each {n} with the n-th argument, in one pass.
     */
    public static String format(String format, Object[] args) {
        Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(format);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int index = Integer.parseInt(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(index < args.length ? String.valueOf(args[index]) : m.group()));
        }
        return m.appendTail(out).toString();
    }

    public static boolean isAndroid() {
        return System.getProperty("java.vendor", "").contains("Android");
    }

    /**
     * Lets the platform's own proxy settings apply to the request, apart from the given hosts.
     */
    public static void setProxyDefaults(RequestContext context, String[] exceptions) {
        context.getParameters().put("ProxyAutoDetect", "true");
        if (exceptions != null) {
            context.getParameters().put("ProxyExceptions", String.join(";", exceptions));
        }
    }
}
