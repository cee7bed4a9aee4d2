/*
 * Holds an immutable comparison node; CriteriaRewriter rebuilds it with new sides rather than
 * changing it.
 */
package RenviRo;

/**
 * left operator right, such as NAME = 'x' or STATUS IN ('a', 'b').
 */
public class ComparisonExpression extends Criteria {
    private final Expression left;
    private final ComparisonOperator operator;
    private final Expression right;

    public ComparisonExpression(Expression left, ComparisonOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public String getOperatorText() {
        // Gives the operator's SQL text, for example NOT IN for NOT_IN or <> for NOT_EQUAL.
        return operator.getText();
    }

    public Expression getRight() {
        return right;
    }
}
