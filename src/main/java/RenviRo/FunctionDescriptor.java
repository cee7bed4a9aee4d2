/*
 * Describes one callable function; matches decides whether a lookup by name, kind and argument
 * types selects it.
 */
package RenviRo;

/**
 * A function the server can evaluate: its name, its kind (such as ReportHandler.SCALAR) and how
 * many arguments it takes (-1 for any number).
 */
public class FunctionDescriptor {
    private final String name;
    private final int kind;
    private final int arguments;

    public FunctionDescriptor(String name, int kind, int arguments) {
        this.name = name;
        this.kind = kind;
        this.arguments = arguments;
    }

    /**
     * Names compare ignoring case and kinds must be equal. The argument count is skipped when the
     * types are null or the descriptor takes any number; otherwise arguments 2 matches only a
     * two-element array.
     */
    boolean matches(String name, int kind, Object[] argumentTypes) {
        return this.name.equalsIgnoreCase(name) && this.kind == kind
                && (argumentTypes == null || arguments < 0 || arguments == argumentTypes.length);
    }
}
