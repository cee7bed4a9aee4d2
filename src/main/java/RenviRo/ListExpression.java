/*
 * Keeps the list items as the given array, in order; getExpressions returns that same array.
 */
package RenviRo;

/**
 * A parenthesised list of values, the right side of IN.
 */
public class ListExpression extends Expression {
    private final Expression[] expressions;

    public ListExpression(Expression... expressions) {
        this.expressions = expressions;
    }

    public Expression[] getExpressions() {
        return expressions;
    }
}
