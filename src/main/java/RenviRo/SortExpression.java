/*
 * An immutable pair of name and direction, which ReportHandler sorts into server or caller sorts
 * through canSort.
 */
package RenviRo;

/**
 * A sort: the column to sort on and the direction.
 */
public class SortExpression {
    private final String name;
    private final SortDirection direction;

    public SortExpression(String name, SortDirection direction) {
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
