/*
 * Builds a SchemaException from an error code, a message format and its arguments, handing all
 * three to the constructor unchanged.
 */
package RenviRo;

/**
 * Builds the SchemaException for a code and a message format.
 */
final class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static SchemaException create(String code, String format, Object... args) {
        return new SchemaException(code, format, args);
    }
}
