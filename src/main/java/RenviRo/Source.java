package RenviRo;

/**
 * What a query reads from: a table, or a derived query, under a name and a schema.
 */
public class Source {
    static final String DEFAULT_SCHEMA = "SageIntacct";

    private final Query query;
    private final String name;
    private final String schema;

    public Source(String name, String schema) {
        this(null, name, schema);
    }

    public Source(Query query, String name, String schema) {
        this.query = query;
        this.name = name;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }
}
