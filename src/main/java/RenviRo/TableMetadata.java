/*
 * Answers each property lookup by passing the name straight to the Record given at construction;
 * it offers no way to change them.
 */
package RenviRo;

/**
 * The properties of a table's definition: its catalog script's rsb:info attributes, and the
 * object and document type (other:docparidtable, other:docparid) that requests for it name.
 */
public class TableMetadata {
    private final Record properties;

    TableMetadata(Record properties) {
        this.properties = properties;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }
}
