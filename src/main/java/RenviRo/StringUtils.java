/*
 * Static helpers used across the package: null-tolerant string checks, literal and
 * case-insensitive splitting, {n} placeholder filling, XML escaping, byte and Base64 conversion,
 * date parsing, and a few platform and request settings. Most methods take null text and give back
 * null, false or a default instead of failing. The class cannot be instantiated.
 */
package RenviRo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;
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

    /**
     * Both sides are lower-cased for the ignoring-case test; a null text or part gives false
     * rather than failing.
     */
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

    /**
     * Two nulls count as equal, and a null first argument matches only a null second.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * true or false, ignoring case; null or empty gives the default, and any other text is an
     * error.
     */
    public static boolean toBoolean(String s, boolean defaultValue) throws SchemaException {
        if (isNullOrEmpty(s)) {
            return defaultValue;
        }
        // The text is trimmed before the check, so " TRUE " gives true; whitespace alone is not
        // empty, trims to nothing and is rejected.
        if (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(s.trim().toLowerCase());
        }
        throw new SchemaException("InvalidBoolean", "[{0}] is neither true nor false.", s);
    }

    /**
     * Trims before parsing, so " 42 " gives 42, while null, "4x" or a number outside the int range
     * gives the default.
     */
    public static int toInt(String s, int defaultValue) {
        try {
            return s == null ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns on the first match; with ignoreCase the null-tolerant equalsIgnoreCase compares, so
     * a null item matches a null s.
     */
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
        // Quoting makes the separator literal, so "." splits on dots only, and limit -1 keeps
        // trailing empties: "a,,b," gives a, "", b, "".
        return s.split(Pattern.quote(separator), -1);
    }

    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }

    /**
     * Fills each {n} with the n-th argument, in one pass.
     */
    public static String format(String format, Object[] args) {
        // Each {digits} token is looked up by index, and an index past the last argument leaves
        // the token as written: "{0} of {2}" with the single argument x gives "x of {2}".
        Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(format);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int index = Integer.parseInt(m.group(1));
            // quoteReplacement keeps $ and \ in argument text literal instead of being read as
            // group references; a null argument is written as null.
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
        // Both settings go into the request's parameter table and overwrite earlier values there;
        // hosts are joined with semicolons, so {a, b} gives "a;b", and a null array leaves any
        // earlier exception list in place.
        context.getParameters().put("ProxyAutoDetect", "true");
        if (exceptions != null) {
            context.getParameters().put("ProxyExceptions", String.join(";", exceptions));
        }
    }

    /**
     * Every {0} in the format becomes value; other indexes stay as written.
     */
    public static String formatValue(String format, String value) {
        return format(format, new Object[] { value });
    }

    public static String escapeXml(String s) {
        // & is replaced first so the & of the entities added after it is not escaped again:
        // "<a&b>" gives "&lt;a&amp;b&gt;".
        return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Copies every value of from into to; with overwrite false, values to already has stay.
     */
    public static void copyValues(Record from, Record to, boolean overwrite) {
        // A null value in to counts as missing and is filled.
        for (String name : from.getNames("*")) {
            if (overwrite || to.get(name) == null) {
                to.put(name, from.get(name));
            }
        }
    }

    /**
     * s without the character at either end.
     */
    public static String trimChar(String s, char c) {
        // Whole runs of c are removed: trimChar("--a-b--", '-') gives "a-b", and text made only of
        // c gives an empty string.
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == c) {
            start++;
        }
        while (end > start && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(start, end);
    }

    /**
     * The parts of s between the separators, matched ignoring case when asked.
     */
    public static String[] splitOn(String s, boolean ignoreCase, String separator) {
        // (?i) before the quoted separator makes its letters match in any case: "aANDbandc" split
        // on "and" gives a, b, c.
        return s.split((ignoreCase ? "(?i)" : "") + Pattern.quote(separator), -1);
    }

    /**
     * The items of a comma-separated list, trimmed when asked; empty items are left out.
     */
    public static String[] splitList(String list, boolean trim) {
        ArrayList<String> items = new ArrayList<>();
        // An item is dropped only when it is empty after the optional trim. So " a, ,b" gives a
        // and b when trimmed, but " a", " " and "b" untrimmed.
        for (String item : list.split(",")) {
            String value = trim ? item.trim() : item;
            if (!value.isEmpty()) {
                items.add(value);
            }
        }
        return items.toArray(new String[0]);
    }

    public static String join(String separator, String[] items) {
        return String.join(separator, items);
    }

    /**
     * The values of the table.
     */
    public static String[] toArray(Hashtable<String, String> table) {
        return table.values().toArray(new String[0]);
    }

    /**
     * The keys of the map in their natural order.
     */
    public static Enumeration<String> sortedKeys(Map<String, ?> map) {
        // The keys are copied into a sorted set, so later changes to the map do not show in the
        // enumeration.
        return Collections.enumeration(new TreeSet<>(map.keySet()));
    }

    public static String ifEmpty(String s, String fallback) {
        return isNullOrEmpty(s) ? fallback : s;
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase();
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // regionMatches gives false when the prefix is longer than s, and a null s gives false.
        return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        // The length check comes first so the start offset is never negative.
        return s != null && s.length() >= suffix.length()
                && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The SQL spelling of a criteria operator: lower case, as Intacct's query language writes it, with < and >
     * escaped for the XML that carries the query.
     */
    public static String toSqlOperator(String operator) {
        // "<=" becomes "&lt;=" and "LIKE" becomes "like".
        return operator.toLowerCase().replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The date in the text, or the default when there is none.
     */
    public static IntacctDate parseDate(String s, IntacctDate defaultValue) {
        // Empty text and text that fails to parse both give the default.
        try {
            return isNullOrEmpty(s) ? defaultValue : IntacctDate.parse(s, false, true);
        } catch (SchemaException e) {
            return defaultValue;
        }
    }

    public static Date parseDateValue(String s, Date defaultValue) {
        // Passing null as the default tells a failed parse apart from a real date, so the caller's
        // own default comes back as a plain Date.
        IntacctDate date = parseDate(s, null);
        return date == null ? defaultValue : date.toDate();
    }

    public static String formatDate(Date date, String pattern) {
        return new IntacctDate(date).format(pattern);
    }
}
