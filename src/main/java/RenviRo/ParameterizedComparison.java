/*
 * The comparison keeps the ParameterField as its right side, while the value bound to it is held
 * separately here.
 */
package RenviRo;

/**
 * A comparison with a query parameter, such as NAME = @name, and the value bound to the
 * parameter.
 */
public class ParameterizedComparison extends ComparisonExpression {
    private final Expression value;

    public ParameterizedComparison(Expression left, ComparisonOperator operator, ParameterField parameter, Expression value) {
        super(left, operator, parameter);
        this.value = value;
    }

    /**
     * Returns the bound value, not the parameter; the ParameterField stays the comparison's right
     * side.
     */
    public Expression value() {
        return value;
    }
}
