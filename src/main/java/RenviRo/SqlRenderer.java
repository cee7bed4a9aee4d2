/*
 * Writes a query's statement as SQL text and collects every value it meets into options, in the
 * same left-to-right order as the ? marks. render clears options, quotes the table once, then
 * builds the text for the query type from shared helpers. where adds the WHERE clause and field
 * writes a SELECT item. expression walks criteria and values recursively and turns each value into
 * a ? plus an options entry. Identifiers always pass through quote; function names are written as
 * given.
 */
package RenviRo;

import java.util.List;
import java.util.function.Function;

/**
 * The SQL text of a SELECT, INSERT, UPDATE or DELETE query, with identifiers quoted by the
 * formatter and every value, a bound parameter's and a SELECT's OFFSET row count too, written as a
 * ? parameter; the values go to the options list, in order, as the literals hold them.
 */
final class SqlRenderer {
    private SqlRenderer() {
    }

    public static String render(QueryInfo query, Function<String, String> quote, List<Object> options) throws SchemaException {
        // Cleared first so that options lines up with this text's ? marks only.
        options.clear();
        Statement statement = query.getStatement();
        String table = quote.apply(statement.getTableName());
        StringBuilder sql = new StringBuilder();
        switch (query.getType()) {
            case SELECT:
                sql.append("SELECT ");
                for (int i = 0; i < statement.getFields().size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(field(statement.getFields().get(i), quote, options));
                }
                sql.append(" FROM ").append(table).append(where(statement, quote, options));
                // The prefix becomes a comma after the first item; with no groupings, or only
                // NO_GROUPING, no clause is written.
                String grouping = " GROUP BY ";
                for (Expression item : statement.getGroupings()) {
                    if (item != ReportHandler.NO_GROUPING) {
                        sql.append(grouping).append(expression(item, quote, options));
                        grouping = ", ";
                    }
                }
                if (statement instanceof SelectQuery && !((SelectQuery) statement).getOrderBy().isEmpty()) {
                    String separator = " ORDER BY ";
                    for (OrderItem item : ((SelectQuery) statement).getOrderBy()) {
                        // Any direction other than Asc is written as DESC.
                        sql.append(separator).append(quote.apply(item.getName()))
                                .append(item.getDirection() == SortDirection.Asc ? " ASC" : " DESC");
                        separator = ", ";
                    }
                }
                if (statement instanceof SelectQuery && ((SelectQuery) statement).getRowCount() >= 0) {
                    // The OFFSET value is the last option, after all values from the fields and
                    // the WHERE. Example: WHERE a = 5 with row count 20 gives the options [5, 20].
                    sql.append(" OFFSET ? ROWS");
                    options.add(((SelectQuery) statement).getRowCount());
                }
                return sql.toString();
            case INSERT:
                StringBuilder values = new StringBuilder();
                sql.append("INSERT INTO ").append(table).append(" (");
                for (int i = 0; i < statement.getFields().size(); i++) {
                    Field field = statement.getFields().get(i);
                    sql.append(i > 0 ? ", " : "").append(quote.apply(field.getName()));
                    // Values go to their own builder but in the same loop, so the options follow
                    // the column order.
                    values.append(i > 0 ? ", " : "").append(expression(field.getValue(), quote, options));
                }
                return sql.append(") VALUES (").append(values).append(')').toString();
            case UPDATE:
                sql.append("UPDATE ").append(table).append(" SET ");
                for (int i = 0; i < statement.getFields().size(); i++) {
                    Field field = statement.getFields().get(i);
                    sql.append(i > 0 ? ", " : "").append(quote.apply(field.getName())).append(" = ")
                            .append(expression(field.getValue(), quote, options));
                }
                // SET values come before WHERE values in options; with no criteria, no WHERE is
                // written.
                return sql.append(where(statement, quote, options)).toString();
            case DELETE:
                return sql.append("DELETE FROM ").append(table).append(where(statement, quote, options)).toString();
            default:
                // The query's type fills the {0} in the message.
                throw new SchemaException("Invalid Statement", "'{0}' statement is not supported.", query.getType());
        }
    }

    private static String where(Statement statement, Function<String, String> quote, List<Object> options) throws SchemaException {
        // Starts with a space, or is empty when there are no criteria.
        return statement.getCriteria() == null ? "" : " WHERE " + expression(statement.getCriteria(), quote, options);
    }

    private static String field(Field field, Function<String, String> quote, List<Object> options) throws SchemaException {
        String text;
        // Checked first, so a star is written as * and not as a quoted name.
        if (field instanceof StarExpression) {
            text = "*";
        } else if (field instanceof ExpressionField) {
            // The function name is written unquoted. Each argument goes through expression, so a
            // value argument becomes ? with its value in options.
            StringBuilder call = new StringBuilder(field.getName()).append('(');
            FieldList<Expression> arguments = ((ExpressionField) field).getChildren();
            for (int i = 0; i < arguments.size(); i++) {
                call.append(i > 0 ? ", " : "").append(expression(arguments.get(i), quote, options));
            }
            text = call.append(')').toString();
        } else {
            text = quote.apply(field.getName());
        }
        // The alias applies to all three forms; example: field a aliased b gives quote(a) AS
        // quote(b).
        return field.getAlias() == null ? text : text + " AS " + quote.apply(field.getAlias());
    }

    private static String expression(Expression expression, Function<String, String> quote, List<Object> options)
            throws SchemaException {
        if (expression instanceof CompoundExpression) {
            CompoundExpression compound = (CompoundExpression) expression;
            // Every AND or OR is wrapped in parentheses, so nesting keeps its grouping: a AND (b
            // OR c) comes out as (a AND (b OR c)).
            return "(" + expression(compound.getLeft(), quote, options)
                    + (compound.getOperator() == LogicalOperator.And ? " AND " : " OR ")
                    + expression(compound.getRight(), quote, options) + ")";
        }
        if (expression instanceof NotExpression) {
            return "NOT (" + expression(((NotExpression) expression).getExpression(), quote, options) + ")";
        }
        if (expression instanceof ComparisonExpression) {
            ComparisonExpression comparison = (ComparisonExpression) expression;
            String left = expression(comparison.getLeft(), quote, options);
            if (comparison.getOperator() == ComparisonOperator.IS || comparison.getOperator() == ComparisonOperator.IS_NOT) {
                // For IS and IS NOT the right side is never written or added to options.
                return left + " " + comparison.getOperatorText() + " NULL";
            }
            // A bound parameter's value is rendered in place of the right side, so it too becomes
            // ? with its value in options.
            Expression right = comparison instanceof ParameterizedComparison ? ((ParameterizedComparison) comparison).value()
                    : comparison.getRight();
            return left + " " + comparison.getOperatorText() + " " + expression(right, quote, options);
        }
        if (expression instanceof ListExpression) {
            // Each item is rendered in turn, so a list of values becomes (?, ?, ...) with the
            // values in options in that order.
            StringBuilder list = new StringBuilder("(");
            Expression[] items = ((ListExpression) expression).getExpressions();
            for (int i = 0; i < items.length; i++) {
                list.append(i > 0 ? ", " : "").append(expression(items[i], quote, options));
            }
            return list.append(')').toString();
        }
        if (expression instanceof ValueExpression) {
            Literal literal = ((ValueExpression) expression).getLiteral();
            // Example: a = 5 becomes quote(a) = ? and adds 5 to options.
            options.add(literal.getValue());
            return "?";
        }
        if (expression instanceof StarExpression) {
            return "*";
        }
        if (expression instanceof Field) {
            // Any other field is written as its quoted name.
            return quote.apply(((Field) expression).getName());
        }
        // Any other kind of expression stops the whole render, and options may already hold some
        // values.
        throw new SchemaException("", "The expression cannot be written as SQL.");
    }
}
