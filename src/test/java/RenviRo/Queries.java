/*
 * Static helpers that the tests import to build query models tersely: columns, typed literals,
 * comparisons, AND/OR criteria and FieldLists, plus sessions, request contexts and configured
 * builders for the request tests.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds queries from the model classes and runs them through IntacctRequestBuilder and
 * RequestContext.execute as the library joins them, against the stand-in gateway.
 */
final class Queries {
    private Queries() {
    }

    static ColumnExpression col(String name) {
        return new ColumnExpression(name);
    }

    /**
     * The DataType is picked from the Java type: null gives NULL, Integer INTEGER, Boolean BOOLEAN
     * and anything else, even a Long or a Timestamp, STRING; a test that needs another type builds
     * its Literal directly.
     */
    static ValueExpression val(Object value) {
        DataType type = value == null ? DataType.NULL : value instanceof Integer ? DataType.INTEGER
                : value instanceof Boolean ? DataType.BOOLEAN : DataType.STRING;
        return new ValueExpression(new Literal(type, value));
    }

    static ComparisonExpression cmp(String column, ComparisonOperator op, Object value) {
        return new ComparisonExpression(col(column), op, val(value));
    }

    /**
     * Each value becomes its own typed literal, so in("Status", "a", "b") binds two parameters.
     */
    static ComparisonExpression in(String column, Object... values) {
        Expression[] items = new Expression[values.length];
        for (int i = 0; i < values.length; i++) {
            items[i] = val(values[i]);
        }
        return new ComparisonExpression(col(column), ComparisonOperator.IN, new ListExpression(items));
    }

    static Criteria and(Expression left, Expression right) {
        return new CompoundExpression(left, LogicalOperator.And, right);
    }

    static Criteria or(Expression left, Expression right) {
        return new CompoundExpression(left, LogicalOperator.Or, right);
    }

    @SafeVarargs
    static <T> FieldList<T> list(T... items) {
        FieldList<T> list = new FieldList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    static QueryInfo select(String table, Criteria where, OrderItem... orderBy) {
        // Selects every column with no row limit; -1 is the limit the dialect test renders without
        // an OFFSET clause.
        return new QueryInfo(Operation.SELECT, new SelectQuery(table, list(new StarExpression()), where, list(orderBy), -1));
    }

    /**
     * moreProperties are name, value pairs applied after UseLegacy, so a pair can override it; a
     * null value removes the property from the fixture defaults, and an odd count reads past the
     * end of the array and throws.
     */
    static Session session(boolean legacy, String... moreProperties) throws Exception {
        Map<String, String> properties = GatewayFixture.properties();
        properties.put("UseLegacy", String.valueOf(legacy));
        for (int i = 0; i < moreProperties.length; i += 2) {
            if (moreProperties[i + 1] == null) {
                properties.remove(moreProperties[i]);
            } else {
                properties.put(moreProperties[i], moreProperties[i + 1]);
            }
        }
        return new Session(properties);
    }

    /** A builder configured for the query (null for none) over a context with these parameters. */
    static IntacctRequestBuilder builder(RequestContext context, QueryInfo query) throws SchemaException {
        if (query != null) {
            // The query is stored under the attribute name query before configure is called; with
            // null no attribute is set.
            context.setAttribute("query", query);
        }
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.configure(context);
        return builder;
    }

    /**
     * parameters are name, value pairs, laid out as in session.
     */
    static RequestContext context(Connection connection, String... parameters) {
        Record params = new Record();
        for (int i = 0; i < parameters.length; i += 2) {
            params.put(parameters[i], parameters[i + 1]);
        }
        return new RequestContext(connection, params);
    }

    /** Posts the request XML with the builder's parameters and reads the rows at tablename. */
    static Record[] run(IntacctRequestBuilder builder, RequestContext context, String xml, String tablename)
            throws SchemaException {
        return Example.run(context, builder, xml, tablename);
    }

    static List<String> values(Record[] records, String name) {
        List<String> out = new ArrayList<>();
        for (Record record : records) {
            out.add(record.get(name));
        }
        return out;
    }
}
