/*
 * Negates one criteria, which UnaryExpression holds as its single operand.
 */
package RenviRo;

/**
 * NOT criteria.
 */
public class NotExpression extends UnaryExpression {
    public NotExpression(Expression expression) {
        super(expression);
    }
}
