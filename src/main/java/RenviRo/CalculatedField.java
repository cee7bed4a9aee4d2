/*
 * Uses the alias as both name and alias, with no value.
 */
package RenviRo;

/**
 * A select item computed from an expression, such as TOTALDUE * 2 AS twice.
 */
public class CalculatedField extends Field {
    public CalculatedField(String alias) {
        super(alias, alias, null);
    }
}
