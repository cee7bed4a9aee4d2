package RenviRo;

/**
 * A statement over one table: its fields (the select list, or the column = value assignments of
 * INSERT and UPDATE) and its WHERE criteria.
 */
public class Statement implements Query {
    private final Source source;
    private FieldList<Field> fields;
    private final Criteria criteria;
    private final FieldList<Expression> groupings = new FieldList<>();

    public Statement(String tableName, FieldList<Field> fields, Criteria criteria) {
        this.source = new Source(tableName, Source.DEFAULT_SCHEMA);
        this.fields = fields;
        this.criteria = criteria;
    }

    public Source getSource() {
        return source;
    }

    @Override
    public String getTableName() {
        return source.getName();
    }

    @Override
    public FieldList<Field> getFields() {
        return fields;
    }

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
    public FieldList<Expression> getGroupings() {
        return groupings;
    }
}
