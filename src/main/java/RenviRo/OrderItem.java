package RenviRo;

/**
 * An item of ORDER BY: a column and its direction.
 */
public class OrderItem {
    private final String name;
    private final SortDirection direction;

    public OrderItem(String name, SortDirection direction) {
        this.name = name;
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public SortDirection getDirection() {
        return direction;
    }
}
