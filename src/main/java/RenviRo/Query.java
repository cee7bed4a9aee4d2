package RenviRo;

/**
 * A statement that reads or writes rows of a table: what it selects or assigns and its WHERE.
 */
public interface Query {
    String getTableName();

    FieldList<Field> getFields();

    Criteria getCriteria();
}
