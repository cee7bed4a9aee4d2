/*
 * Base for criteria built on one operand, which subclasses pass in through the protected
 * constructor.
 */
package RenviRo;

/**
 * A criteria over a single operand.
 */
public abstract class UnaryExpression extends Criteria {
    private final Expression expression;

    protected UnaryExpression(Expression expression) {
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }
}
