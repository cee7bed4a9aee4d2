/*
 * Wraps a LocalDateTime and converts it to and from text and java.util.Date. parse tries the
 * date-time formats first, when asked, and then the date-only ones, returning the first that fits.
 * valueOf tries a bare time of day before that. Dates without a time sit at midnight, and
 * conversions to and from Date use the system default zone.
 */
package RenviRo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Date;

/**
 * A date, with a time of day where it has one, as Sage Intacct reads and writes it.
 */
public class IntacctDate {
    /**
     * uuuu (proleptic year) is used because the STRICT resolver cannot resolve yyyy (year of era)
     * without an era field.
     */
    private static final String[] DATE_FORMATS = { "uuuu-MM-dd", "MM/dd/uuuu" };
    /**
     * Tried in this order; the last form takes exactly one fractional-second digit after the
     * seconds.
     */
    private static final String[] TIME_FORMATS = { "uuuu-MM-dd HH:mm:ss", "uuuu-MM-dd'T'HH:mm:ss", "MM/dd/uuuu HH:mm:ss",
            "uuuu-MM-dd HH:mm:ss.S" };
    private final LocalDateTime value;

    public IntacctDate(int year, int month, int day) {
        this.value = LocalDate.of(year, month, day).atStartOfDay();
    }

    public IntacctDate(Date date) {
        // The instant is read in the system default zone, so the same Date can give different
        // fields on machines set to other zones.
        this.value = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    private IntacctDate(LocalDateTime value) {
        this.value = value;
    }

    public static IntacctDate now() {
        // Nanoseconds are set to zero, leaving the whole-second precision the text formats carry.
        return new IntacctDate(LocalDateTime.now().withNano(0));
    }

    /**
     * Reads yyyy-MM-dd or MM/dd/yyyy, and with withTime also those followed by HH:mm:ss. A lenient
     * read takes one-digit months and days and surrounding spaces.
     */
    public static IntacctDate parse(String text, boolean strict, boolean withTime) throws SchemaException {
        // A null text becomes the empty string, which no format accepts, so it ends in the
        // SchemaException. Only a lenient read trims spaces.
        String trimmed = text == null ? "" : strict ? text : text.trim();
        // Without withTime, the time formats are skipped, so text with a time part fails every
        // date-only format.
        for (String format : withTime ? TIME_FORMATS : new String[0]) {
            try {
                return new IntacctDate(LocalDateTime.parse(trimmed, formatter(format, strict)));
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        // Reached when no time format fits, or when withTime is false; atStartOfDay gives the date
        // the time 00:00:00.
        for (String format : DATE_FORMATS) {
            try {
                return new IntacctDate(LocalDate.parse(trimmed, formatter(format, strict)).atStartOfDay());
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        throw new SchemaException("InvalidDate", "[{0}] is not a date.", text);
    }

    private static DateTimeFormatter formatter(String format, boolean strict) {
        // A lenient read narrows MM to M and dd to d. One-letter fields still accept two digits,
        // so a month written 3 or 03 parses either way.
        String pattern = strict ? format : format.replace("MM", "M").replace("dd", "d");
        // Both modes resolve strictly, so month 13, or day 31 in a 30-day month, is rejected
        // rather than rolled over.
        return DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT);
    }

    /**
     * A time of day (HH:mm or HH:mm:ss) on 1 January 1970, or a date and time as parse reads it.
     */
    public static IntacctDate valueOf(String text) throws SchemaException {
        try {
            // A bare time such as 14:30 is read first and placed on the epoch date. Anything
            // LocalTime cannot read falls back to a lenient parse that accepts times.
            return new IntacctDate(LocalTime.parse(text.trim()).atDate(LocalDate.of(1970, 1, 1)));
        } catch (DateTimeParseException e) {
            return parse(text, false, true);
        }
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    public Date toDate() {
        return Date.from(value.atZone(ZoneId.systemDefault()).toInstant());
    }

    public IntacctDate toDateTime() {
        // The value already holds a time of day, so the same instance is returned.
        return this;
    }

    /**
     * Formats with a java.time pattern; the empty pattern is MM/dd/yyyy HH:mm:ss.
     */
    public String format(String pattern) {
        // The pattern must not be null. Its letters follow DateTimeFormatter rules, and the
        // empty-pattern default uses yyyy.
        return value.format(DateTimeFormatter.ofPattern(pattern.isEmpty() ? "MM/dd/yyyy HH:mm:ss" : pattern));
    }

    @Override
    public String toString() {
        // Gives the ISO-8601 form of LocalDateTime, with T between the date and the time, not the
        // MM/dd form that format produces.
        return value.toString();
    }
}
