/*
 * A Field whose name is "*", built with null for both other constructor arguments.
 */
package RenviRo;

/**
 * The * of SELECT *: every column.
 */
public class StarExpression extends Field {
    public StarExpression() {
        super("*", null, null);
    }
}
