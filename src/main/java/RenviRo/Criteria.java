package RenviRo;

/**
 * A condition of a WHERE clause.
 */
public abstract class Criteria extends Expression {
}
