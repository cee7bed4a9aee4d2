/*
 * Walks a criteria tree recursively, building new AND/OR, NOT and comparison nodes and leaving the
 * input untouched. It swaps column references for the aliases the inner select list gives them.
 */
package RenviRo;

import java.util.Hashtable;

/**
 * Rewrites a criteria for a query that now reads a derived source: a column that the derived
 * query selects under an alias is referred to by that alias; values and other columns stay.
 */
final class CriteriaRewriter {
    private CriteriaRewriter() {
    }

    public static Criteria rewrite(RewriteContext context, Criteria criteria, Source source,
            FieldList<Field> outerSelectList, FieldList<Field> innerSelectList, Hashtable<String, String> aggregateMap,
            FieldList<Field> fields) {
        // The cast holds because each criteria node is rebuilt as the same kind of node.
        return (Criteria) rewrite(criteria, innerSelectList);
    }

    private static Expression rewrite(Expression expression, FieldList<Field> innerSelectList) {
        if (expression instanceof CompoundExpression) {
            CompoundExpression compound = (CompoundExpression) expression;
            return new CompoundExpression(rewrite(compound.getLeft(), innerSelectList), compound.getOperator(),
                    rewrite(compound.getRight(), innerSelectList));
        }
        if (expression instanceof NotExpression) {
            return new NotExpression(rewrite(((NotExpression) expression).getExpression(), innerSelectList));
        }
        if (expression instanceof ComparisonExpression) {
            ComparisonExpression comparison = (ComparisonExpression) expression;
            return new ComparisonExpression(rewrite(comparison.getLeft(), innerSelectList), comparison.getOperator(),
                    rewrite(comparison.getRight(), innerSelectList));
        }
        if (expression instanceof ColumnExpression) {
            for (Field field : innerSelectList) {
                // The first ColumnExpression with a matching name and an alias wins: with STATUS
                // AS HPC1 in the inner list, STATUS = 'x' becomes HPC1 = 'x'.
                if (field instanceof ColumnExpression && Names.matches(field.getName(), ((ColumnExpression) expression).getName())
                        && field.getAlias() != null) {
                    return new ColumnExpression(field.getAlias());
                }
            }
        }
        // Values, unmatched columns and any other expression are returned as the same object, so
        // they are shared with the input tree.
        return expression;
    }
}
