/*
 * Grouping is the only kind, read through RewriteContext.getClauses.
 */
package RenviRo;

/**
 * The clauses of a statement that a query rewriter looks at.
 */
public enum ClauseType {
    Grouping
}
