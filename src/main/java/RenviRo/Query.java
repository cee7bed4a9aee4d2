/*
 * Exposes the parts of a statement for reading; no setter is declared. getSourceList starts with
 * the statement's own table, while getJoins leaves that table out.
 */
package RenviRo;

/**
 * A statement that reads or writes rows: what it reads from, what it selects or assigns, its WHERE
 * and its GROUP BY.
 */
public interface Query {
    String getTableName();

    Schema getSchema();

    /** The sources read, the first one the statement's own table. */
    FieldList<Source> getSourceList();

    /** The sources joined to the first. */
    FieldList<Source> getJoins();

    FieldList<Field> getFields();

    Criteria getCriteria();

    FieldList<Expression> getGroupings();
}
