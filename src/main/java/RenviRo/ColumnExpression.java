/*
 * Picks the form by constructor: a bare column, a column with an assigned value, or a column
 * selected under an alias.
 */
package RenviRo;

/**
 * A column of the table, as a select item, a side of a comparison or an assignment (column =
 * value) of INSERT/UPDATE.
 */
public class ColumnExpression extends Field {
    public ColumnExpression(String name) {
        super(name, null, null);
    }

    public ColumnExpression(String name, ValueExpression value) {
        super(name, null, value);
    }

    public ColumnExpression(String name, String alias) {
        super(name, alias, null);
    }
}
