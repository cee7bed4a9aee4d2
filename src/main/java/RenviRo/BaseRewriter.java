/*
 * Holds a default grouping rewrite and a helper that splits an aggregate query into an inner query
 * over a derived source and an outer query over the inner aliases.
 */
package RenviRo;

import java.util.Hashtable;

/**
 * Base of the query rewriters, which hand back a statement to run in place of the one in their
 * context.
 */
public class BaseRewriter {
    /** The alias prefix of the fields a rewrite generates; a digit, their number, follows it. */
    static final String GENERATED_ALIAS = "HPC";
    private static final String[] AGGREGATES = { "COUNT", "SUM", "MIN", "MAX", "AVG" };

    protected final RewriteContext context;

    public BaseRewriter(RewriteContext context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * The base grouping heuristics: a query grouped by real GROUP BY items, selecting only those
     * columns and the standard aggregates, is evaluated at once as an aggregate query; anything
     * else is not rewritten (null).
     */
    protected RewriteResult rewrite(RewriteContext context, RewriteOptions options) throws Exception {
        Statement statement = context.getStatement();
        // A statement that is already an AggregateQuery is never rewritten again.
        if (statement instanceof AggregateQuery) {
            return null;
        }
        boolean grouped = false;
        for (Object grouping : context.getClauses(ClauseType.Grouping)) {
            // One grouping other than ReportHandler.NO_GROUPING is enough to count the statement
            // as grouped.
            if (grouping != ReportHandler.NO_GROUPING) {
                grouped = true;
            }
        }
        if (!grouped) {
            return null;
        }
        for (Field field : statement.getFields()) {
            // An expression field is allowed when its name is one of AGGREGATES, and any other
            // field only when a grouping Field has a matching name. So SELECT DEPT, COUNT(*) GROUP
            // BY DEPT passes, while adding NAME returns null.
            boolean allowed = field instanceof ExpressionField ? StringUtils.inArray(AGGREGATES, field.getName(), true)
                    : statement.getGroupings().stream().anyMatch(g -> g instanceof Field && Names.matches(((Field) g).getName(), field.getName()));
            if (!allowed) {
                return null;
            }
        }
        return new AggregateQuery(statement, false, AggregateQuery.Mode.Immediate);
    }

    /**
     * Splits the fields of an aggregate query over a derived source. Each real grouping and each
     * field is selected by the inner query under a generated alias; the outer select list reads it
     * by that alias, through the aggregate that the map gives for an aggregate function (COUNT
     * becomes SUM over the inner counts), and the field is replaced by the outer item. Without a map
     * every field passes through as a column of the source. false when a field cannot be split: a
     * function the map does not name, or a plain column of an aggregate query.
     */
    public static boolean rewriteAggregateFields(RewriteContext context, FieldList<Expression> groupingList, Source source,
            FieldList<Field> outerSelectList, FieldList<Field> innerSelectList, Hashtable<String, String> aggregateMap,
            FieldList<Field> fields) {
        // One counter numbers the aliases of groupings and fields together, so each generated
        // alias is used once within a call.
        int generated = 0;
        for (Expression grouping : groupingList) {
            if (grouping instanceof Field) {
                String alias = GENERATED_ALIAS + generated++;
                innerSelectList.add(new ColumnExpression(((Field) grouping).getName(), alias));
                outerSelectList.add(new ColumnExpression(alias, alias));
            }
        }
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            // Without a map a field keeps its own alias when it has one; with a map it always gets
            // a generated alias.
            String alias = aggregateMap == null && field.getAlias() != null ? field.getAlias() : GENERATED_ALIAS + generated++;
            Field outer;
            if (aggregateMap == null) {
                Field inner = field instanceof ExpressionField
                        ? new ExpressionField(field.getName(), alias, ((ExpressionField) field).getChildren().toArray(new Expression[0]))
                        : new ColumnExpression(field.getName(), alias);
                innerSelectList.add(inner);
                outer = new ColumnExpression(alias, alias);
            } else if (field instanceof ExpressionField && aggregateMap.containsKey(field.getName().toUpperCase())) {
                innerSelectList.add(new ExpressionField(field.getName(), alias,
                        ((ExpressionField) field).getChildren().toArray(new Expression[0])));
                // With a map of COUNT to SUM, grouping DEPT and field COUNT(*), DEPT is selected
                // inner as HPC0 and COUNT(*) as HPC1. The outer list gets HPC0 and SUM(HPC1) AS
                // HPC1, which also replaces the field.
                outer = new ExpressionField(aggregateMap.get(field.getName().toUpperCase()), alias, new ColumnExpression(alias));
            } else {
                // Items added before this point stay in the lists and in fields, so a caller
                // receiving false should not use them.
                return false;
            }
            outerSelectList.add(outer);
            fields.set(i, outer);
        }
        return true;
    }
}
