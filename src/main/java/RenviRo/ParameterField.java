/*
 * A field named after the parameter, with no alias and no value of its own.
 */
package RenviRo;

/**
 * A query parameter (@name), bound to a value when the query runs.
 */
public class ParameterField extends Field {
    public ParameterField(String name) {
        super(name, null, null);
    }
}
