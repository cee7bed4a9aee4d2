package RenviRo;

/**
 * A select item computed from an expression, such as TOTALDUE * 2 AS twice.
 */
public class CalculatedField extends Field {
    private final Expression expression;

    public CalculatedField(Expression expression, String alias) {
        super(alias, alias, null);
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }
}
