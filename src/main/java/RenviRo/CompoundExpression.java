/*
 * Holds an immutable AND/OR node whose sides may themselves be compound, forming a tree;
 * CriteriaRewriter walks it by rebuilding each node with rewritten sides.
 */
package RenviRo;

/**
 * Two criteria joined by AND or OR.
 */
public class CompoundExpression extends Criteria {
    private final Expression left;
    private final LogicalOperator operator;
    private final Expression right;

    public CompoundExpression(Expression left, LogicalOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }
}
