/*
 * Stores values in a LinkedHashMap keyed by the lower-cased name. Each entry is an array of the
 * first-seen spelling and the current value. get, put and remove lower-case the name before
 * looking it up. getNames and remove match their pattern against the stored spelling.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * One row of named string values. Names keep their first spelling and are matched ignoring case;
 * the order of first insertion is kept.
 */
public class Record {
    /**
     * entry[0] is the name as first put and entry[1] is the current value.
     */
    private final LinkedHashMap<String, String[]> values = new LinkedHashMap<>();

    public String get(String name) {
        // A null name throws NullPointerException. An absent name and a name stored with a null
        // value both give null.
        String[] entry = values.get(name.toLowerCase());
        return entry == null ? null : entry[1];
    }

    public void put(String name, String value) {
        String[] entry = values.get(name.toLowerCase());
        if (entry == null) {
            values.put(name.toLowerCase(), new String[] { name, value });
        } else {
            // An update keeps the old spelling: putting Name and then NAME leaves the name Name
            // with the second value.
            entry[1] = value;
        }
    }

    public void putAll(Record other) {
        // Copies the other record's values using its stored spellings; a name already present here
        // keeps this record's spelling.
        for (String[] entry : other.values.values()) {
            put(entry[0], entry[1]);
        }
    }

    /**
     * The names that match the pattern, where * stands for any run of characters.
     */
    public String[] getNames(String pattern) {
        ArrayList<String> names = new ArrayList<>();
        for (String[] entry : values.values()) {
            if (matches(pattern, entry[0])) {
                names.add(entry[0]);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Removes the values whose names match the pattern, where * stands for any run of characters.
     */
    public void remove(String pattern) {
        // Names are collected by getNames before anything is removed, so the map is never changed
        // while it is being iterated.
        for (String name : getNames(pattern)) {
            values.remove(name.toLowerCase());
        }
    }

    private static boolean matches(String pattern, String name) {
        // The -1 limit keeps trailing empty parts, so a* splits into a and an empty string and
        // matches every name starting with a. A pattern with no * must equal the whole name,
        // ignoring case.
        String[] parts = pattern.split("\\*", -1);
        StringBuilder regex = new StringBuilder("(?i)").append(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            regex.append(".*").append(Pattern.quote(parts[i]));
        }
        // String.matches needs the whole name to fit, and every part is quoted, so * is the only
        // special character in a pattern.
        return name.matches(regex.toString());
    }
}
