/*
 * Holds a function call of a select list. The function name sits in the inherited name, the alias
 * stays as given, and the arguments are kept as children; no value is ever assigned.
 */
package RenviRo;

/**
 * A function call in a select list, such as COUNT(*) AS total: the function name, its alias and its
 * arguments.
 */
public class ExpressionField extends Field {
    private final FieldList<Expression> children = new FieldList<>();

    /**
     * Arguments are added in the order given, so children.get(0) is the first argument.
     */
    public ExpressionField(String function, String alias, Expression... arguments) {
        super(function, alias, null);
        for (Expression argument : arguments) {
            children.add(argument);
        }
    }

    public FieldList<Expression> getChildren() {
        return children;
    }

    /**
     * Function names are matched ignoring case; refresh brings the name to upper case.
     */
    @Override
    public void refresh() {
        // For example, count becomes COUNT; the name is replaced on this same field.
        setName(getName().toUpperCase());
    }
}
