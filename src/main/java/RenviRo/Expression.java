/*
 * Base of all query nodes: a node is not a literal and asLiteral gives null unless a subclass
 * overrides both.
 */
package RenviRo;

/**
 * A node of a query: a field, a value or a criteria.
 */
public abstract class Expression {
    public boolean isLiteral() {
        return false;
    }

    /**
     * The literal this expression stands for, or null when it is not a literal.
     */
    public Literal asLiteral() {
        return null;
    }
}
