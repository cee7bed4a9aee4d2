/*
 * Names what a query reads: a table, or a derived source when a query is given.
 */
package RenviRo;

/**
 * What a query reads from: a table, or a derived query, under a name and a schema.
 */
public class Source {
    static final String DEFAULT_SCHEMA = "SageIntacct";

    private final Query query;
    private final String name;
    private final Schema schema;

    public Source(String name, String schema) {
        // A null query makes this a table, so isDerived is false.
        this(null, name, schema);
    }

    public Source(Query query, String name, String schema) {
        this.query = query;
        this.name = name;
        // Every source wraps its schema name in its own Schema object.
        this.schema = new Schema(schema);
    }

    public String getName() {
        return name;
    }

    public Schema getSchema() {
        return schema;
    }

    /**
     * The query a derived source reads, or null for a table.
     */
    public Query getQuery() {
        return query;
    }

    public boolean isDerived() {
        return query != null;
    }
}
