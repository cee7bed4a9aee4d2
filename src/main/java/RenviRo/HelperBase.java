package RenviRo;

/**
 * Common base of the helper classes. It holds no state and offers no members of its own.
 */
public abstract class HelperBase {
}
