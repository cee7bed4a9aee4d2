/*
 * Describes one column for metadata and criteria work. Its JDBC type comes from a type code, or
 * from a data type name through sqlType. Its definition properties live in a Record read through
 * getProperty, and getTable and isKey read particular properties.
 */
package RenviRo;

import java.sql.Types;
import java.util.Map;

/**
 * A column of a table: its name, java.sql.Types type, size and the properties of its definition
 * (other:internalname, other:isdeletekey and the like), names ignoring case.
 */
public class Column {
    private final String name;
    private final int type;
    private final int size;
    private final Record properties = new Record();

    public Column(String name, int type, int size) {
        this.name = name;
        this.type = type;
        this.size = size;
    }

    /**
     * A column named by a data type name such as string, long, decimal or datetime.
     */
    public Column(String name, String dataTypeName) {
        this(name, sqlType(dataTypeName), 0);
    }

    public Column(Column column, Map<?, ?> properties) {
        this(column.name, column.type, column.size);
        // The source column's properties come first, then every map entry overrides them as a
        // string, so a null value becomes the string null.
        this.properties.putAll(column.properties);
        for (Map.Entry<?, ?> property : properties.entrySet()) {
            this.properties.put(property.getKey().toString(), String.valueOf(property.getValue()));
        }
    }

    Column(String name, String dataTypeName, int size, Record properties) {
        // Package-private form that keeps the given size and copies the given properties.
        this(name, sqlType(dataTypeName), size);
        this.properties.putAll(properties);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * The table the column belongs to (its "tablename" property), or null.
     */
    public String getTable() {
        return getProperty("tablename");
    }

    /**
     * Marked key by its definition ("iskey", or "key" in a catalog script).
     */
    public boolean isKey() {
        // Either property counts when it equals true ignoring case; a missing property counts as
        // false.
        return "true".equalsIgnoreCase(getProperty("iskey")) || "true".equalsIgnoreCase(getProperty("key"));
    }

    static int sqlType(String dataTypeName) {
        // Matched after lower-casing, so Long and LONG give BIGINT. Null and any unknown name give
        // VARCHAR: money is VARCHAR while currency is DECIMAL.
        switch (dataTypeName == null ? "" : dataTypeName.toLowerCase()) {
            case "long": case "bigint":
                return Types.BIGINT;
            case "int": case "integer":
                return Types.INTEGER;
            case "decimal": case "number": case "currency":
                return Types.DECIMAL;
            case "double": case "float":
                return Types.DOUBLE;
            case "bool": case "boolean": case "bit":
                return Types.BOOLEAN;
            case "date":
                return Types.DATE;
            case "datetime": case "timestamp":
                return Types.TIMESTAMP;
            case "time":
                return Types.TIME;
            default:
                return Types.VARCHAR;
        }
    }
}
