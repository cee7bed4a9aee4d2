/*
 * An order item passes its column name and direction straight to SortExpression.
 */
package RenviRo;

/**
 * An item of ORDER BY: a column and its direction.
 */
public class OrderItem extends SortExpression {
    public OrderItem(String name, SortDirection direction) {
        super(name, direction);
    }
}
