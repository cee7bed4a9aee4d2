package RenviRo;

/**
 * Options handed to a query rewriter with its context. None are defined yet.
 */
public class RewriteOptions {
}
