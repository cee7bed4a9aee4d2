/*
 * A checked exception carrying only a message, with no error code and no cause.
 */
package RenviRo;

/**
 * Raised when a Sage Intacct catalog or connection cannot be served.
 */
class IntacctException extends Exception {
    public IntacctException(String message) {
        super(message);
    }
}
