/*
 * Pairs a DataType with a value and offers string and int views of that value, each with a default
 * for a missing value.
 */
package RenviRo;

/**
 * A typed constant. A NULL literal has no value.
 */
public class Literal {
    private final DataType dataType;
    private final Object value;

    public Literal(DataType dataType, Object value) {
        this.dataType = dataType;
        // A NULL type discards whatever value was passed, so getValue gives null and the as
        // methods return their defaults.
        this.value = dataType == DataType.NULL ? null : value;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * The value itself (a number, boolean, Timestamp, string), or null.
     */
    public Object getValue() {
        return value;
    }

    public int getSqlType() {
        return dataType.getSqlType();
    }

    public String asString(String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * The value as an int, or the default when there is none; a value that is not a whole number
     * throws NumberFormatException.
     */
    public int asInt(int defaultValue) {
        // The text is trimmed before parsing, so a value whose text is " 42 " gives 42. A whole
        // number outside the int range also throws NumberFormatException.
        return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
    }
}
