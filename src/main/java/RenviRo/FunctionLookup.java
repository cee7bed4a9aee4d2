/*
 * Resolves a function by scanning, in order, the descriptors given to the constructor; the array
 * passed in is kept as the lookup's own.
 */
package RenviRo;

/**
 * The functions the server can evaluate.
 */
public class FunctionLookup {
    private final FunctionDescriptor[] functions;

    public FunctionLookup(FunctionDescriptor... functions) {
        this.functions = functions;
    }

    /**
     * The function of that name (ignoring case) and kind that takes arguments of these types (null
     * for any), else an UnknownFunction.
     */
    public FunctionDescriptor resolve(String name, int kind, Object[] argumentTypes) {
        // The first match wins, so when two descriptors match, the one earlier in the
        // constructor's list is returned.
        for (FunctionDescriptor function : functions) {
            if (function.matches(name, kind, argumentTypes)) {
                return function;
            }
        }
        // resolve never returns null; a name with no match yields an UnknownFunction.
        return new UnknownFunction(name);
    }
}
