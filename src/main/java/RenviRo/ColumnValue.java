/*
 * Carries one side of a comparison while it is read: a column, a single value or a list, with a
 * type that stays UNKNOWN until set.
 */
package RenviRo;

import java.util.List;

/**
 * One side of a comparison as read by RecordUtils: a column (its Column and the name sent to the
 * server), a value, or a list of values.
 */
public class ColumnValue {
    /**
     * The public fields can be assigned directly, and column has no setter, so that is the only
     * way to set it.
     */
    public Column column;
    public String value;
    public List<String> values;
    public RecordUtils.ValueType type = RecordUtils.ValueType.UNKNOWN;

    public Column getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public RecordUtils.ValueType getType() {
        return type;
    }

    public void setType(RecordUtils.ValueType type) {
        this.type = type;
    }
}
