/*
 * Stores a name, an alias and an assigned value. Only the name can change afterwards, through
 * setName, which ExpressionField's refresh uses to upper-case it.
 */
package RenviRo;

/**
 * A named item of a select list or of an INSERT/UPDATE column list, with an optional alias and,
 * for INSERT/UPDATE, the value assigned to it.
 */
public class Field extends Expression implements Cloneable {
    private String name;
    private final String alias;
    private final ValueExpression value;

    public Field(String name, String alias, ValueExpression value) {
        this.name = name;
        this.alias = alias;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Protected, so only subclasses and this package can rename a field; the alias and the value
     * stay final.
     */
    protected void setName(String name) {
        this.name = name;
    }

    /**
     * The alias, or null when none was given.
     */
    public String getAlias() {
        return alias;
    }

    public ValueExpression getValue() {
        return value;
    }

    /**
     * Brings derived state up to date before the field is inspected. A plain field has none.
     */
    public void refresh() {
    }

    @Override
    public Field clone() {
        try {
            // The copy is shallow, so the clone shares the same ValueExpression object. Field
            // implements Cloneable, so CloneNotSupportedException cannot arise, and the catch only
            // turns it into an AssertionError.
            return (Field) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
