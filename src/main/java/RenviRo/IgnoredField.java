/*
 * A field known only by its name, with no alias and no value.
 */
package RenviRo;

/**
 * A select item that the server is not asked for.
 */
public class IgnoredField extends Field {
    public IgnoredField(String name) {
        super(name, null, null);
    }
}
