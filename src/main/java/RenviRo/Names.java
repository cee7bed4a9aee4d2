/*
 * One static check: two names match only when both are non-null and equal ignoring case.
 */
package RenviRo;

/**
 * Identifier comparison: names match ignoring case; a missing name matches nothing.
 */
final class Names {
    private Names() {
    }

    public static boolean matches(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }
}
