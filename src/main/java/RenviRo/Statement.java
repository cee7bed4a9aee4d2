/*
 * Holds the parts of one statement for the request builder. It has a single source, made from the
 * table name in the default schema, and the table-name and schema accessors read through it. The
 * join and grouping lists start empty and are filled in place by callers. The field list can be
 * replaced, while the criteria are fixed.
 */
package RenviRo;

/**
 * A statement over one table: its fields (the select list, or the column = value assignments of
 * INSERT and UPDATE) and its WHERE criteria.
 */
public class Statement implements Query {
    private final FieldList<Source> sources = new FieldList<>();
    private final FieldList<Source> joins = new FieldList<>();
    private FieldList<Field> fields;
    private final Criteria criteria;
    private final FieldList<Expression> groupings = new FieldList<>();

    public Statement(String tableName, FieldList<Field> fields, Criteria criteria) {
        // The source list always starts with this one entry, which getSource reads at index 0.
        this.sources.add(new Source(tableName, Source.DEFAULT_SCHEMA));
        this.fields = fields;
        // criteria may be null; the batch tests build their statements with none.
        this.criteria = criteria;
    }

    public Source getSource() {
        return sources.get(0);
    }

    @Override
    public String getTableName() {
        return getSource().getName();
    }

    @Override
    public Schema getSchema() {
        return getSource().getSchema();
    }

    @Override
    public FieldList<Source> getSourceList() {
        return sources;
    }

    @Override
    public FieldList<Source> getJoins() {
        return joins;
    }

    @Override
    public FieldList<Field> getFields() {
        return fields;
    }

    /**
     * Swaps in a new list and leaves the old list unchanged.
     */
    public void setFields(FieldList<Field> fields) {
        this.fields = fields;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    /**
     * The GROUP BY items; add to the list to group.
     */
    @Override
    public FieldList<Expression> getGroupings() {
        return groupings;
    }
}
