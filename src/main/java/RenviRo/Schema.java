/*
 * An immutable schema name, wrapped by Source from its string.
 */
package RenviRo;

/**
 * The schema a source is published under.
 */
public class Schema {
    private final String name;

    public Schema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
