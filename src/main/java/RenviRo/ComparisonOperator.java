/*
 * Each constant fixes its SQL text once; getText returns it, so IS_NOT renders as IS NOT.
 */
package RenviRo;

/**
 * The operator of a comparison, with its SQL text.
 */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="), IS("IS"),
    IS_NOT("IS NOT"), LIKE("LIKE"), IN("IN"), NOT_IN("NOT IN");

    private final String text;

    ComparisonOperator(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
