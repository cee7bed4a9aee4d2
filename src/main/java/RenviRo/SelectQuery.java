/*
 * Adds ORDER BY items and a row count to a Statement; SqlRenderer writes the row count as an
 * OFFSET value.
 */
package RenviRo;

/**
 * SELECT fields FROM table WHERE criteria ORDER BY items OFFSET rowCount (a negative row count means
 * no OFFSET).
 */
public class SelectQuery extends Statement {
    private final FieldList<OrderItem> orderBy;
    private final int rowCount;

    public SelectQuery(String tableName, FieldList<Field> fields, Criteria criteria, FieldList<OrderItem> orderBy,
            int rowCount) {
        super(tableName, fields, criteria);
        this.orderBy = orderBy;
        // Zero still writes OFFSET ? ROWS with 0; only a negative value leaves the OFFSET out.
        this.rowCount = rowCount;
    }

    public FieldList<OrderItem> getOrderBy() {
        return orderBy;
    }

    public int getRowCount() {
        return rowCount;
    }
}
