/*
 * Carries the failure message and the position where tokenizing stopped; the position is fixed
 * when the exception is built and is only read afterwards.
 */
package RenviRo;

/**
 * An expression that cannot be tokenized, with the 1-based position where it failed.
 */
class ExpressionSyntaxException extends Exception {
    private final int position;

    public ExpressionSyntaxException(int position, String message) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
