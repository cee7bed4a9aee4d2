/*
 * Wraps a Subquery so it can stand where an Expression is expected, returning it unchanged.
 */
package RenviRo;

/**
 * A subquery used as a value, the right side of IN (SELECT ...).
 */
public class SubqueryExpression extends Expression {
    private final Subquery subquery;

    public SubqueryExpression(Subquery subquery) {
        this.subquery = subquery;
    }

    public Subquery getSubquery() {
        return subquery;
    }
}
