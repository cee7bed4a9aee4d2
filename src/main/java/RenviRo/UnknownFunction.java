/*
 * A descriptor made from the name alone, with fixed remaining constructor arguments.
 */
package RenviRo;

/**
 * What a FunctionLookup answers for a function it does not know.
 */
public class UnknownFunction extends FunctionDescriptor {
    public UnknownFunction(String name) {
        super(name, 0, -1);
    }
}
