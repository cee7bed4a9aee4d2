/*
 * A SchemaException whose code is always IntacctError, carrying the gateway's message text.
 */
package RenviRo;

/**
 * The gateway's Invalid Date Error.
 */
public class InvalidDateException extends SchemaException {
    public InvalidDateException(String message) {
        super("IntacctError", message);
    }
}
