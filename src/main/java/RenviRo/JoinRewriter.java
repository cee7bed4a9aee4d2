/*
 * Offers one static join-rewriting step; the private constructor keeps the class from being
 * instantiated.
 */
package RenviRo;

import java.util.Hashtable;

/**
 * Rewrites the joins of a query that now reads a derived source: the joins stay inside the
 * derived query, so the outer query has none.
 */
final class JoinRewriter {
    private JoinRewriter() {
    }

    public static FieldList<Source> rewrite(RewriteContext context, FieldList<Source> joins, Source source,
            FieldList<Field> outerSelectList, FieldList<Field> innerSelectList, Hashtable<String, String> aggregateMap,
            FieldList<Field> fields) {
        // Returns a new empty list on every call, so the outer query gets no joins and the caller
        // may modify the list freely.
        return new FieldList<>();
    }
}
