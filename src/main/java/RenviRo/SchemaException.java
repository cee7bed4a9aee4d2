/*
 * An exception that carries a failure code beside its message.
 */
package RenviRo;

/**
 * A request that cannot be built or that the gateway refused. The code names the kind of failure;
 * the message is the format with its {n} arguments filled in.
 */
public class SchemaException extends Exception {
    private final String code;

    public SchemaException(String code, String message, Object... args) {
        // Formatting happens only when arguments are given, so a message without arguments keeps
        // any braces as written.
        super(args.length == 0 ? message : StringUtils.format(message, args));
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
