package RenviRo;

/**
 * The statement a query rewriter hands back in place of the one it was given.
 */
public interface RewriteResult {
}
