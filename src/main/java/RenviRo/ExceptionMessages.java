/*
 * Gives the text to show for an exception: its message, or its simple class name when the message
 * is null.
 */
package RenviRo;

/**
 * The text of an exception for a message: its own message, else its class name.
 */
final class ExceptionMessages {
    private ExceptionMessages() {
    }

    public static String getMessage(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
