/*
 * Builds a connection's property record from the property table's defaults, then the given
 * properties, and owns one SqlExecutor for its lifetime.
 */
package RenviRo;

import java.util.Map;

/**
 * An open connection: the connection properties given to it, names ignoring case, over the
 * defaults of the property table.
 */
public class Session implements Connection {
    private final Record properties = new Record();
    private final SqlExecutor executor = new SqlExecutor();

    public Session(Map<String, String> properties) {
        String[] table = IntacctConnectionProperties.instance.getProperties();
        // The table is read in steps of 19 entries, with the entry at k as the name and the one at
        // k + 3 as its default.
        for (int k = 0; k < table.length; k += 19) {
            this.properties.put(table[k], table[k + 3]);
        }
        // Put after the defaults so that a given property replaces its default.
        for (Map.Entry<String, String> property : properties.entrySet()) {
            this.properties.put(property.getKey(), property.getValue());
        }
    }

    @Override
    public String getProperty(String name) {
        return properties.get(name);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) throws SchemaException {
        return StringUtils.toBoolean(getProperty(name), defaultValue);
    }

    /**
     * The session's own store of rows by table name.
     */
    public SqlExecutor getExecutor() {
        // Always the same executor, so rows staged through it stay for the session.
        return executor;
    }

    @Override
    public String getCatalogName() {
        // The same fixed name as the schema name and Source.DEFAULT_SCHEMA.
        return "SageIntacct";
    }

    @Override
    public String getSchemaName() {
        return "SageIntacct";
    }
}
