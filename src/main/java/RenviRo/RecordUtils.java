/*
 * Fills ColumnValue slots from criteria, finds column definitions and writes batch outcomes back
 * into rows. Column definitions come from a table's catalog script, scanned with two regular
 * expressions. Without a script, they come from a LIST_COLUMNS request sent through
 * IntacctRequestBuilder and read with ColumnMapper; the same script also supplies table metadata.
 * The criteria helpers accept a column on either side of a comparison, always report the column
 * side as the column, and mirror the operator when the column came second.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads request settings, criteria values and table columns.
 */
final class RecordUtils {
    /** What one side of a comparison holds. */
    public enum ValueType {
        /**
         * LIST fills values and COLUMN also sets column. UNKNOWN and FORMULA are never set by
         * these helpers.
         */
        UNKNOWN, COLUMN, STRING, NUMBER, LIST, FORMULA
    }

    /**
     * writeBack writes these into each row alongside the key columns; a name missing from the
     * outcome record writes null.
     */
    private static final String[] OUTCOME_COLUMNS = { "Success", "ErrorStatusCode", "ErrorMessage", "ErrorDescription" };
    /**
     * Group 1 is the element name and group 2 its raw attribute text; only rsb:info, attr and
     * input elements are recognised, and others are skipped.
     */
    private static final Pattern ELEMENT = Pattern.compile("<(rsb:info|attr|input)\\s([^>]*)>");
    /**
     * Reads name="value" pairs. Names may hold word characters, colons, dots and hyphens, so
     * xs:type and other:docparid are caught. Values are taken verbatim, with no entity decoding.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

    private RecordUtils() {
    }

    /**
     * The gateway URL: the request's "url" parameter, else the connection's URL property.
     */
    public static String getUrl(RequestContext context) {
        String url = context.getParameter("url");
        // An empty url parameter counts as unset. The fallback needs a Connection stored under the
        // connection attribute.
        return StringUtils.isNullOrEmpty(url) ? ((Connection) context.getAttribute("connection")).getProperty("URL") : url;
    }

    /**
     * Fills value from a literal: its text, typed NUMBER for numbers and STRING otherwise.
     */
    public static ColumnValue loadValue(ValueExpression expression, ColumnValue value) {
        // The expression must hold a literal. A NULL literal leaves value null with the type
        // STRING.
        Literal literal = expression.getLiteral();
        value.value = literal.asString(null);
        switch (literal.getDataType()) {
            // Only these four data types count as numbers; booleans, dates and every other type
            // are treated as STRING.
            case INTEGER: case LONG: case DECIMAL: case DOUBLE:
                value.type = ValueType.NUMBER;
                break;
            default:
                value.type = ValueType.STRING;
        }
        return value;
    }

    /**
     * Fills column from a column of the table: the Column, and as value the column's property (its
     * name where it has none).
     */
    public static ColumnValue loadColumn(ColumnExpression expression, ColumnValue column, ColumnCollection columns,
            String property) throws SchemaException {
        // The column is looked up by the name as written in the query; ColumnCollection decides
        // how case is handled.
        Column found = columns.getColumn(expression.getName());
        if (found == null) {
            throw new SchemaException("InvalidColumn", "The column [{0}] is not in the table.", expression.getName());
        }
        column.column = found;
        column.type = ValueType.COLUMN;
        // A property the column does not define leaves the value as the column's own name.
        column.value = found.getProperty(property) != null ? found.getProperty(property) : found.getName();
        return column;
    }

    /**
     * Each item must be a literal, since asLiteral gives null for anything else. Items keep their
     * order, and NULL literals add null entries.
     */
    public static ColumnValue loadList(ListExpression list, ColumnValue value) {
        ArrayList<String> values = new ArrayList<>();
        for (Expression item : list.getExpressions()) {
            values.add(item.asLiteral().asString(null));
        }
        value.values = values;
        value.type = ValueType.LIST;
        return value;
    }

    /**
     * The value compared with the named column, on either side, in the criteria, or null; a
     * negation (<>, NOT IN, IS NOT) gives no value.
     */
    public static String findValue(Expression criteria, String name) {
        // Searches depth first, left before right, and returns the first hit whether the operator
        // is AND or OR; in A = 1 OR A = 2, the value 1 is found.
        if (criteria instanceof CompoundExpression) {
            String left = findValue(((CompoundExpression) criteria).getLeft(), name);
            return left != null ? left : findValue(((CompoundExpression) criteria).getRight(), name);
        }
        if (criteria instanceof ComparisonExpression) {
            ComparisonExpression comparison = (ComparisonExpression) criteria;
            ComparisonOperator operator = comparison.getOperator();
            // When the left side is not a ColumnExpression the sides are swapped, so 5 = A is read
            // like A = 5.
            boolean reversed = !(comparison.getLeft() instanceof ColumnExpression);
            Expression column = reversed ? comparison.getRight() : comparison.getLeft();
            Expression value = reversed ? comparison.getLeft() : comparison.getRight();
            // Every operator except the three negations counts, so A > 5 gives 5. Two columns, or
            // a non-literal value, give null. A criteria under NOT is never searched, because only
            // compound and comparison nodes are examined.
            if (operator != ComparisonOperator.NOT_EQUAL && operator != ComparisonOperator.NOT_IN
                    && operator != ComparisonOperator.IS_NOT && column instanceof ColumnExpression
                    && ((ColumnExpression) column).getName().equalsIgnoreCase(name) && value.isLiteral()) {
                return value.asLiteral().asString(null);
            }
        }
        return null;
    }

    /**
     * Reads a comparison of a column with a value, in either order: column gets the column side
     * and value the value side. Returns the operator as seen from the column (mirrored when the
     * value comes first).
     */
    public static ComparisonOperator extractCondition(ComparisonExpression comparison, ColumnValue column,
            ColumnValue value, ColumnCollection columns, ComparisonOperator operator, String property) throws SchemaException {
        // One side must be a ColumnExpression, or the cast in loadColumn's call throws
        // ClassCastException.
        boolean reversed = !(comparison.getLeft() instanceof ColumnExpression);
        Expression columnSide = reversed ? comparison.getRight() : comparison.getLeft();
        Expression valueSide = reversed ? comparison.getLeft() : comparison.getRight();
        loadColumn((ColumnExpression) columnSide, column, columns, property);
        // A value side that is not a ValueExpression, such as a list, leaves value untouched.
        if (valueSide instanceof ValueExpression) {
            loadValue((ValueExpression) valueSide, value);
        }
        if (!reversed) {
            return operator;
        }
        // Mirroring keeps the meaning, so 5 > A becomes A < 5. Every other operator is returned
        // unchanged.
        switch (operator) {
            case BIGGER: return ComparisonOperator.SMALLER;
            case BIGGER_EQUAL: return ComparisonOperator.SMALLER_EQUAL;
            case SMALLER: return ComparisonOperator.BIGGER;
            case SMALLER_EQUAL: return ComparisonOperator.BIGGER_EQUAL;
            default: return operator;
        }
    }

    public static Column findColumn(String name, ColumnCollection columns) {
        return columns.getColumn(name);
    }

    /**
     * The columns of a table: from the attr and input elements of its catalog script where it has
     * one, else from the gateway's answer to a LIST_COLUMNS request.
     */
    public static ColumnCollection loadColumns(RequestContext context, String table) throws SchemaException {
        ArrayList<Column> columns = new ArrayList<>();
        // A missing script, including one whose lookup failed with an IntacctException, sends the
        // method to the gateway instead.
        String script = schema(table);
        if (script != null) {
            Matcher element = ELEMENT.matcher(script);
            while (element.find()) {
                // Each element's attributes also get tablename, so every Column carries its table.
                Record attributes = attributes(element.group(2));
                attributes.put("tablename", table);
                if (element.group(1).equals("attr")) {
                    // attr elements become columns typed by xs:type, with 0 as the default size
                    // when columnsize is unset.
                    columns.add(new Column(attributes.get("name"), attributes.get("xs:type"),
                            StringUtils.toInt(attributes.get("columnsize"), 0), attributes));
                } else if (element.group(1).equals("input")) {
                    // input elements become string pseudocolumns of size 0, flagged ispseudocolumn
                    // true; rsb:info elements are skipped here.
                    attributes.put("ispseudocolumn", "true");
                    columns.add(new Column(attributes.get("name"), "string", 0, attributes));
                }
            }
        } else {
            // The parameters are copied into a new record, so the LIST_COLUMNS settings do not
            // touch the caller's request.
            Record params = new Record();
            params.putAll(context.getParameters());
            RequestContext listing = new RequestContext((Connection) context.getAttribute("connection"), params);
            IntacctRequestBuilder builder = new IntacctRequestBuilder();
            builder.configure(listing);
            // The request parameters name the table and carry, as data, the LIST_COLUMNS request
            // built for it.
            builder.requestParams.put("tablename", table);
            builder.requestParams.put("data", builder.buildRequest("LIST_COLUMNS", table));
            // Each answered row becomes a Column named by columnname and typed by DataTypeName,
            // keeping the whole row as its properties.
            for (Record row : listing.execute(new ColumnMapper(), builder.requestParams)) {
                columns.add(new Column(row.get("columnname"), row.get("DataTypeName"),
                        StringUtils.toInt(row.get("columnsize"), 0), row));
            }
        }
        // Columns keep the order in which the script or the answer listed them.
        ColumnCollection collection = new ColumnCollection();
        collection.setColumns(columns.toArray(new Column[0]));
        return collection;
    }

    /**
     * The rsb:info attributes of the table's catalog script, with other:docparidtable (the table
     * itself) and other:docparid (none) where the script does not give them.
     */
    public static TableMetadata loadTableMetadata(RequestContext context, String table, boolean withDefaults) {
        Record properties = new Record();
        String script = schema(table);
        // A missing script is read as empty text, so only the defaults can be added.
        Matcher element = ELEMENT.matcher(script == null ? "" : script);
        // Only the first recognised element is examined, and its attributes count only when it is
        // rsb:info; a script whose first such element is attr gives no properties.
        if (element.find() && element.group(1).equals("rsb:info")) {
            properties.putAll(attributes(element.group(2)));
        }
        // Defaults fill only missing keys; a value the script gives, even an empty one, is kept.
        if (withDefaults && properties.get("other:docparidtable") == null) {
            properties.put("other:docparidtable", table);
        }
        if (withDefaults && properties.get("other:docparid") == null) {
            properties.put("other:docparid", "");
        }
        return new TableMetadata(properties);
    }

    /**
     * Writes the outcome of a batch back into the rows it was read from, row by row in order: the
     * values of the key columns that the outcome holds, and the outcome columns.
     */
    public static void writeBack(Column[] keyColumns, SqlExecutor executor, Collection<Record> records) {
        // Rows and records are paired by position: the i-th record updates the i-th row of the
        // executor's last result.
        List<Record> rows = executor.getLastRows();
        int i = 0;
        for (Record record : records) {
            // Records beyond the number of rows are skipped while i still advances; rows beyond
            // the number of records keep their values.
            if (i < rows.size()) {
                for (Column column : keyColumns) {
                    // Only key columns present in the outcome are copied, so an existing key value
                    // in the row is never blanked.
                    if (record.get(column.getName()) != null) {
                        rows.get(i).put(column.getName(), record.get(column.getName()));
                    }
                }
                // Outcome columns are always written, as null when the record lacks them.
                for (String outcome : OUTCOME_COLUMNS) {
                    rows.get(i).put(outcome, record.get(outcome));
                }
            }
            i++;
        }
    }

    private static String schema(String table) {
        try {
            // Catalog scripts are named after the table with the .rsd suffix, so the table
            // Customer looks up Customer.rsd.
            return SchemaCatalog.getDefault().getSchema(table + ".rsd");
        } catch (IntacctException e) {
            // A catalog failure is read as there being no script.
            return null;
        }
    }

    private static Record attributes(String text) {
        Record attributes = new Record();
        Matcher attribute = ATTRIBUTE.matcher(text);
        while (attribute.find()) {
            // A repeated attribute name keeps the last value, since Record matches names ignoring
            // case.
            attributes.put(attribute.group(1), attribute.group(2));
        }
        return attributes;
    }
}
