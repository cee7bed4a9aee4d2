/*
 * Models a GETDELETED statement. The table and criteria go to Statement, while the order items and
 * the row limit are kept here, with the limit wrapped in a Fetch.
 */
package RenviRo;

/**
 * GETDELETED FROM table WHERE criteria ORDER BY items FETCH limit: the keys of deleted rows.
 */
public class GetDeletedQuery extends Statement {
    private final FieldList<OrderItem> orderBy;
    private final Fetch fetch;

    public GetDeletedQuery(String tableName, Criteria criteria, FieldList<OrderItem> orderBy, Literal limit) {
        // A GETDELETED statement selects no fields, so a new empty list is passed up.
        super(tableName, new FieldList<>(), criteria);
        this.orderBy = orderBy;
        // The Fetch is built once here, and a null limit is stored as it is.
        this.fetch = new Fetch(limit);
    }

    public FieldList<OrderItem> getOrderBy() {
        return orderBy;
    }

    public Fetch getFetch() {
        return fetch;
    }

    /**
     * The FETCH clause: how many rows at most.
     */
    public static class Fetch {
        private final Literal limit;

        Fetch(Literal limit) {
            this.limit = limit;
        }

        public Literal getLimit() {
            return limit;
        }
    }
}
