/*
 * Wraps a Literal so that it answers true to isLiteral and hands the same literal back from both
 * asLiteral and getLiteral.
 */
package RenviRo;

/**
 * A literal value in a query.
 */
public class ValueExpression extends Expression {
    private final Literal literal;

    public ValueExpression(Literal literal) {
        this.literal = literal;
    }

    public Literal getLiteral() {
        return literal;
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public Literal asLiteral() {
        return literal;
    }
}
