/*
 * Turns a parsed query's select list and WHERE tree into either a SQL-style where clause or a
 * nested XML filter block, choosing the form by the sqlMode flag. A caller builds it with the
 * query, the target's column collection and the operation, sets the object name and optionally the
 * mode, then calls loadQueryState, loadDeleteState, buildCriteriaText or addUpdateColumns, and
 * reads the results back through the getters. buildFieldMap fills fieldMap and selectedFields from
 * the select list. appendCriteriaClause walks the criteria tree recursively, maps each column to
 * its "other:internalname" property and rewrites state values through per-object code tables. The
 * fields updating, updateColumn, updateValue and closeNotEqualTo carry state across those
 * recursive calls, so a where-clause walk also captures the key value for journal-entry updates.
 */
package RenviRo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds per-query state, so one instance serves one query; the load and build methods overwrite
 * their outputs on each call.
 */
public class SqlCriteriaBuilder {

    /**
     * Entries are OBJECT:COLUMN in upper case, matched case-insensitively by isSkippedColumn and
     * only in sql mode; a criterion on a listed column is dropped from the where clause rather
     * than sent.
     */
    private static final String[] skipColumns = {"ITEM:UOM_SOUOMDETAIL_CONVFACTOR",
            "ITEM:UOM_SOUOMDETAIL_CONVFACTOR",
            "ITEM:UOM_INVUOMDETAIL_UNIT",
            "ITEM:BASEPRICE",
            "ITEM:IONORDER",
            "CUSTOMER:DISPLAYCONTACT_CONTACTNAME",
            "CUSTOMER:DISPLAYCONTACT_PREFIX",
            "CUSTOMER:DISPLAYCONTACT_INITIAL",
            "CUSTOMER:DISPLAYCONTACT_TAXGROUP",
            "PROJECT:PROJECTCATEGORY",
            "PROJECT:PROJECTSTATUS"};
    /**
     * Output of the last loadQueryState or loadDeleteState; empty when every criterion was skipped
     * or there were no criteria.
     */
    private String whereClause;
    /**
     * Entries take the form "name,asc" or "name,desc" and are rebuilt only in non-sql mode.
     */
    private ArrayList<String> orderBy = new ArrayList<String>();
    /**
     * Stays null until loadQueryState runs in non-sql mode.
     */
    private String rowCount;
    private StringBuilder selectedFields = new StringBuilder();
    /**
     * Maps an internal column name, or "SUBQUERY.COLUMN" for subquery fields in non-sql mode, to
     * the lower-cased alias or subquery alias the caller asked for.
     */
    private Hashtable<String, String> fieldMap = new Hashtable<String, String>();
    /**
     * Comma-separated delete-key values built by buildCriteriaText.
     */
    private String criteriaText;
    /**
     * Null until addUpdateColumns runs for an UPDATE; it then holds the schema names of the
     * columns written into the record.
     */
    private ArrayList<String> updatedFields;
    private ColumnCollection columns = null;
    private String objectName;
    private Query source;
    private Operation operation;
    /**
     * Lower-case display state to stored code; filled once in the constructor and only read after
     * that.
     */
    private Hashtable<String, String> glbatchStateCodes;
    private Hashtable<String, String> contractStateCodes;
    /**
     * Written as a side effect of appendCriteriaClause while updating is true, when a comparison's
     * column matches updateColumn.
     */
    private String updateValue = "";
    private boolean updating = false;
    /**
     * True by default, so output is SQL text unless setSqlMode(false) is called.
     */
    private boolean sqlMode = true;
    /**
     * Set when a negated LIKE in XML mode has removed the pending <notequalto> opening tag,
     * telling the NOT branch not to add the closing tag; reset at the start of every
     * appendCriteriaClause call.
     */
    private boolean closeNotEqualTo = false;
    private String updateColumn;

    /**
     * objectName starts null and must be set through setObjectName before any criteria are built,
     * because appendCriteriaClause calls objectName.toUpperCase().
     */
    public SqlCriteriaBuilder(Query query, ColumnCollection columns, Operation operation) {
        this.columns = columns;
        this.operation = operation;
        this.source = query;

        initGlbatchStateMap();
        initContractStateMap();
    }

    /**
     * Backslash-escapes single quotes, then XML-escapes &, ", > and <, then wraps the result in
     * single quotes. & is replaced before the others so the ampersands those replacements add are
     * not escaped a second time. For example O'Neil & Co becomes 'O\'Neil &amp; Co'. A null passes
     * through as null rather than becoming a quoted string.
     */
    private static String quoteValue(String value) {
        if (value != null) {
            value = StringUtils.replace(value, "'", "\\'");
            value = StringUtils.replace(value, "&", "&amp;");
            value = StringUtils.replace(value, "\"", "&quot;");
            value = StringUtils.replace(value, ">", "&gt;");
            value = StringUtils.replace(value, "<", "&lt;");

            value = "'" + value + "'";
        }
        return value;
    }

    /**
     * With searchProp false it uses the column's isKey flag. With true it reads the
     * "other:isDeleteKey" property and treats a missing or unparsable value as false. A null
     * column always counts as not a key.
     */
    private static boolean isColumnDeleteKey(Column column, boolean searchProp) throws SchemaException {
        if (column == null) {
            return false;
        }
        if (searchProp == false) {
            return column.isKey();
        }
        return StringUtils.toBoolean(column.getProperty("other:isDeleteKey"), false);
    }

    /**
     * A parse failure is rethrown as a "500" error that carries the rejected text. format true
     * gives date and time as MM/dd/yyyy HH:mm:ss after converting with toDateTime; false gives
     * only MM/dd/yyyy.
     */
    private static String formatDateTime(String value, boolean format) throws SchemaException {
        IntacctDate date;
        try {
            date = IntacctDate.parse(value, false, true);
        } catch (SchemaException e) {
            throw ExceptionFactory.create("500", "Invalid Date/Time format specified (\" + {0} + \")", value);
        }

        if (format) {
            return date.toDateTime().format("MM/dd/yyyy HH:mm:ss");
        } else {
            return date.format("MM/dd/yyyy");
        }
    }

    public String getWhereClause() {
        return whereClause;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list show up in this builder.
     */
    public ArrayList<String> getOrderBy() {
        return orderBy;
    }

    public String getRowCount() {
        return rowCount;
    }

    public Hashtable<String, String> getFieldMap() {
        return fieldMap;
    }

    /**
     * Comma-joined internal column names, in select-list order, without duplicates by alias.
     */
    public String getSelectedFields() {
        return selectedFields.toString();
    }

    public String getCriteriaText() {
        return criteriaText;
    }

    /**
     * Rebuilds only fieldMap and selectedFields and leaves whereClause, orderBy and rowCount as
     * they were.
     */
    public void reloadFieldMap() throws SchemaException {
        buildFieldMap();
    }

    /**
     * The field map is built first, then the where clause. In non-sql mode the source must be a
     * SelectQuery or the casts throw. A negative row count becomes "0": getRowCount of -1 gives
     * "0" and 25 gives "25".
     */
    public void loadQueryState() throws SchemaException {
        buildFieldMap();
        whereClause = buildCurrentWhereClause();
        if (!sqlMode) {
            rowCount = ((SelectQuery) source).getRowCount() >= 0 ? ((SelectQuery) source).getRowCount() + "" : "0";
            orderBy = buildOrderBy(((SelectQuery) source).getOrderBy());
        }
    }

    /**
     * Each item becomes name plus direction; an item NAME sorted descending gives "NAME,desc", and
     * any direction other than Asc is written as desc.
     */
    private ArrayList<String> buildOrderBy(FieldList<OrderItem> orderByList) {
        ArrayList<String> orderBy = new ArrayList<String>();
        for (OrderItem field : orderByList) {
            orderBy.add(field.getName() + "," + (field.getDirection() == SortDirection.Asc ? "asc" : "desc"));
        }
        return orderBy;
    }

    /**
     * Builds the where clause with getDeleted true, so only WhenModified and key-column
     * comparisons survive. It does not touch the field map. In non-sql mode the source must be a
     * GetDeletedQuery.
     */
    public void loadDeleteState() throws SchemaException {
        whereClause = buildWhereClause(true);
        if (!sqlMode) {
            orderBy = buildOrderBy(((GetDeletedQuery) source).getOrderBy());
        }
    }

    /**
     * Fills criteriaText from the equality-only delete-key walk in appendCriteria; unsupported
     * criteria throw instead of being skipped.
     */
    public void buildCriteriaText() throws SchemaException {
        criteriaText = buildCriteriaTextFromSource();
    }

    /**
     * Does nothing unless the operation is UPDATE. Table kind 0 copies key and foreign-key values
     * from the WHERE clause into the record. Journal entries find one key column and capture its
     * value from a where-clause walk. Invoices are rejected. Any other kind leaves updatedFields
     * as an empty list.
     */
    public void addUpdateColumns(Record record) throws SchemaException {
        if (operation == Operation.UPDATE) {
            updatedFields = new ArrayList<String>();
            int tableKind = IntacctRequestBuilder.getTableKind(objectName);
            if (tableKind == 0) {
                addPrimaryKeyUpdates(record);
            } else if (tableKind == IntacctRequestBuilder.TABLE_JOURNALENTRY) {
                // Stays true after this call, so later where-clause builds on this instance keep
                // recording updateValue.
                updating = true;

                // Falls back to the first column when none is flagged as a key, which requires the
                // collection to hold at least one column.
                Column key = columns.getColumns()[0];
                for (Column column : columns.getColumns()) {
                    if (column.isKey()) {
                        key = column;
                        break;
                    }
                }

                // Parsing the where clause records the value given for the key column in updateValue.
                updateColumn = key.getName();
                // Called only for its side effect of setting updateValue, so the returned clause
                // is discarded. A criterion on the key that the walk returns from early, because
                // its operator is unsupported, leaves updateValue unset.
                buildCurrentWhereClause();

                // Put the key value into the record.
                if (!StringUtils.isNullOrEmpty(updateValue)) {
                    // The record is keyed by the column's internal name, while updatedFields holds
                    // its schema name.
                    record.put(key.getProperty("other:internalname"), updateValue);
                    updatedFields.add(updateColumn);
                }
            } else if (tableKind == IntacctRequestBuilder.TABLE_INVOICES) {
                throw new SchemaException("", "Updates of [" + objectName + "] are not supported at this time.");
            }
        }
    }

    /**
     * Walks the children of a subquery field. A star child maps this builder's key column under
     * "SUBQUERY.KEY" to the subquery's alias and stops scanning the remaining children. Nested
     * subquery fields recurse. Plain fields resolve to internal names and are dropped when
     * unresolved or when their alias is already mapped.
     */
    private void mapSubqueryFields(ExpressionField fieldExp) throws SchemaException {
        for (Expression subField : fieldExp.getChildren()) {
            if (subField instanceof Field) {
                Field f = (Field) subField;
                if (f instanceof StarExpression) {
                    Column key = columns.getColumns()[0];
                    for (Column column : columns.getColumns()) {
                        if (column.isKey()) {
                            key = column;
                            break;
                        }
                    }
                    // For a subquery named vendor with alias v and key column RECORDNO, this
                    // stores "VENDOR.RECORDNO" mapped to "v".
                    fieldMap.put(fieldExp.getName().toUpperCase() + "." + key.getName().toUpperCase(), fieldExp.getAlias());
                    break;
                }
                if (f instanceof ExpressionField) {
                    mapSubqueryFields((ExpressionField) f);
                } else {
                    String alias = f.getName().toLowerCase();
                    String colName = IntacctRequestBuilder.resolveColumnName(alias, columns);
                    // containsValue checks aliases, so a column selected twice under the same
                    // alias is added once.
                    if (!StringUtils.isNullOrEmpty(colName) && !fieldMap.containsValue(alias)) {
                        // In sql mode subquery columns join the flat map and the selected list
                        // like top-level fields; otherwise they are keyed by the qualified name
                        // and not added to selectedFields.
                        if (sqlMode) {
                            fieldMap.put(colName, alias);
                            if (selectedFields.length() > 0) {
                                selectedFields.append(",");
                            }
                            selectedFields.append(colName);
                        } else {
                            fieldMap.put(fieldExp.getName().toUpperCase() + "." + colName, fieldExp.getAlias());
                        }
                    }
                }

            }
        }
    }

    /**
     * Clears both outputs first so repeated calls do not accumulate. A non-select query, or one
     * without a field list, leaves them empty. IgnoredField entries contribute nothing.
     */
    private void buildFieldMap() throws SchemaException {
        fieldMap.clear();
        selectedFields.setLength(0);

        if (!(source instanceof SelectQuery) || source.getFields() == null) {
            return;
        }

        for (Field field : source.getFields()) {
            if (field instanceof IgnoredField) {
                continue;
            }
            if (field instanceof ExpressionField) {
                mapSubqueryFields((ExpressionField) field);
            } else if (field instanceof StarExpression) {
                // A star discards whatever earlier fields added and replaces it with every
                // resolvable column, so SELECT name, * ends up with all columns under their own
                // lower-case names.
                fieldMap.clear();
                selectedFields.setLength(0);
                // All fields were indicated
                for (int i = 0; i < columns.getCount(); i++) {
                    String name = columns.getColumnName(i).toLowerCase();
                    String colName = IntacctRequestBuilder.resolveColumnName(name, columns);
                    if (!StringUtils.isNullOrEmpty(colName)) {
                        fieldMap.put(colName, name);
                        if (selectedFields.length() > 0) {
                            selectedFields.append(",");
                        }
                        selectedFields.append(colName);
                    }
                }
                // Fields after the star are never looked at.
                break;
            } else {
                String alias = field.getName().toLowerCase();
                String colName = IntacctRequestBuilder.resolveColumnName(alias, columns);
                // Same alias check as for subquery fields: a column whose name does not resolve,
                // or whose alias is already present, is left out.
                if (StringUtils.isNullOrEmpty(colName) == false && !fieldMap.containsValue(alias)) {
                    fieldMap.put(colName, alias);
                    if (selectedFields.length() > 0) {
                        selectedFields.append(",");
                    }
                    selectedFields.append(colName);
                }
            }
        }
    }

    /**
     * A null criteria tree matches neither branch of appendCriteria and gives an empty string.
     */
    private String buildCriteriaTextFromSource() throws SchemaException {
        StringBuilder sb = new StringBuilder();
        appendCriteria(source.getCriteria(), sb);
        return sb.toString();
    }

    /**
     * Accepts only AND-joined equality comparisons of a column against a literal on columns
     * flagged "other:isDeleteKey", and collects their formatted values in tree order. WHERE A =
     * '1' AND B = '2' on two delete keys gives "1,2". An OR, another operator, another operand
     * shape or a non-key column throws. Node types other than compound and comparison add nothing.
     */
    private void appendCriteria(Expression criteria, StringBuilder sb) throws SchemaException {
        ColumnValue column = new ColumnValue();
        ColumnValue value = new ColumnValue();

        if (criteria instanceof CompoundExpression) {
            CompoundExpression where = (CompoundExpression) criteria;

            if (where.getOperator() == LogicalOperator.And) {
                appendCriteria(where.getLeft(), sb);
                appendCriteria(where.getRight(), sb);
            } else {
                throw ExceptionFactory.create("InvalidCUDStatement", "Invalid parameters in {0} statement.", "update or delete");
            }
        } else if (criteria instanceof ComparisonExpression) {
            ComparisonExpression compExp = (ComparisonExpression) criteria;
            if (compExp.getOperator() != ComparisonOperator.EQUAL) {
                throw ExceptionFactory.create("InvalidOperator", "{0} operator is not supported.", compExp.getOperatorText());
            }
            if (!(compExp.getLeft() instanceof ColumnExpression) || !(compExp.getRight() instanceof ValueExpression)) {
                throw ExceptionFactory.create("InvalidDeleteStatement", "Invalid parameters in {0} statement.", "DELETE");
            }
            // The value is loaded before the column, matching collectUpdateValues.
            RecordUtils.loadValue((ValueExpression) compExp.getRight(), value);
            RecordUtils.loadColumn((ColumnExpression) compExp.getLeft(), column, columns, "other:internalname");

            if (isColumnDeleteKey(column.column, true) == false) {
                throw ExceptionFactory.create("InvalidColumn", "{0} column is not supported in the {1} statement.", column.column.getName(), "DELETE");
            }

            // Dates, timestamps, booleans and lists are reformatted here; any other value goes in
            // raw, without quotes.
            String delkey = formatValue(column, value);
            // Only the first value goes in without a leading comma.
            sb.append((sb.length() == 0) ? delkey : "," + delkey);
        }
    }

    /**
     * At least one key or foreign-key equality must be found in the WHERE clause or the update is
     * refused. Each value is put into the record under the column's internal name, and the schema
     * name is recorded in updatedFields.
     */
    private void addPrimaryKeyUpdates(Record record) throws SchemaException {
        // extract the fields that define the primary key
        // in the where clause (criteria), we want all those values that define a key (unique row)
        ArrayList<ColumnValue> cvalues = new ArrayList<ColumnValue>();
        collectUpdateValues(source.getCriteria(), cvalues);

        if (cvalues.size() > 0) {
            for (ColumnValue column : cvalues) {
                record.put(column.column.getProperty("other:internalname"), column.value);
                updatedFields.add(column.column.getName());
            }
        } else {
            throw ExceptionFactory.create("NoPrimaryKey", "{0} is required in WHERE clause.", "Valid primary key", "UPDATE");
        }
    }

    /**
     * Every comparison must be column against literal and must use =, or the whole update throws.
     * Comparisons on non-key, non-foreign-key columns are accepted but not collected. Only AND may
     * join comparisons.
     */
    private void collectUpdateValues(Expression criteria, ArrayList<ColumnValue> keyColumns) throws SchemaException {
        ColumnValue column = new ColumnValue();
        ColumnValue value = new ColumnValue();

        if (criteria instanceof CompoundExpression) {
            CompoundExpression where = (CompoundExpression) criteria;

            if (where.getOperator() == LogicalOperator.And) {
                collectUpdateValues(where.getLeft(), keyColumns);
                collectUpdateValues(where.getRight(), keyColumns);
            } else {
                throw ExceptionFactory.create("InvalidCUDStatement", "Invalid parameters in {0} statement.", "update or delete");
            }
        } else if (criteria instanceof ComparisonExpression) {
            ComparisonExpression compExp = (ComparisonExpression) criteria;
            if ((compExp.getLeft() instanceof ColumnExpression) && (compExp.getRight() instanceof ValueExpression)) {
                // process the value expression first
                RecordUtils.loadValue((ValueExpression) compExp.getRight(), value);
                // then the column
                RecordUtils.loadColumn((ColumnExpression) compExp.getLeft(), column, columns, "other:internalname");

                // If the operator is something other than '=', throw an error.
                String operator = getOperatorSymbol(compExp, value.value);
                if (!operator.equals("=")) {
                    throw ExceptionFactory.create("InvalidOperator", "{0} operator is not supported.", compExp.getOperatorText());
                }

                // if the column is a key column, add it to the list of update values.
                if ((isColumnDeleteKey(column.column, true) == true) || IntacctMetadataClient.isForeignKeyColumn(objectName, column.column.getName())) {
                    ColumnValue col = new ColumnValue();
                    col.value = formatValue(column, value);
                    col.column = column.column;
                    keyColumns.add(col);
                }
            } else {
                throw ExceptionFactory.create("InvalidUpdateStatement", "Invalid parameters in {0} statement.", "UPDATE");
            }
        }
    }

    /**
     * The skip flag from the top-level node is dropped, and the result is empty when every
     * criterion was skipped.
     */
    private String buildWhereClause(boolean getDeleted) throws SchemaException {
        StringBuilder sql = new StringBuilder();
        appendCriteriaClause(source.getCriteria(), sql, getDeleted);
        return sql.toString();
    }

    private String buildCurrentWhereClause() throws SchemaException {
        return buildWhereClause(false);
    }

    /**
     * Only a single top-level comparison qualifies, so criteria joined by AND or OR give null.
     * Column = literal returns the literal's value, and column IN (list) returns the items
     * comma-joined: ID IN ('a','b') gives "a,b". Any other operator or right-hand side returns
     * null.
     */
    public String getKeyValue() throws SchemaException {
        StringBuilder value = new StringBuilder();
        Criteria criteria = source.getCriteria();
        if (criteria instanceof ComparisonExpression) {
            if (((ComparisonExpression) criteria).getLeft() instanceof ColumnExpression) {
                ColumnValue column = new ColumnValue();

                if (((ComparisonExpression) criteria).getRight() instanceof ValueExpression &&
                        ((ComparisonExpression) criteria).getOperator() == ComparisonOperator.EQUAL) {
                    RecordUtils.loadValue((ValueExpression) ((ComparisonExpression) criteria).getRight(), column);
                    value.append(column.getValue());
                } else if (((ComparisonExpression) criteria).getRight() instanceof ListExpression &&
                        ((ComparisonExpression) criteria).getOperator() == ComparisonOperator.IN) {
                    RecordUtils.loadList((ListExpression) ((ComparisonExpression) criteria).getRight(), column);
                    for (String key : column.values) {
                        if (value.length() > 0) {
                            value.append(",");
                        }
                        value.append(key);
                    }
                } else {
                    return null;
                }
                return value.toString();
            }
        }
        return null;
    }

    /**
     * Uses the same tab and CRLF layout as the XML that appendCriteriaClause emits. The three
     * parts are appended as given, so each must already be a complete condition element.
     */
    public String buildAndBlock(String criteriaOne, String criteriaTwo, String criteriaThree) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t\t<and>\r\n");
        sb.append(criteriaOne);
        sb.append(criteriaTwo);
        sb.append(criteriaThree);
        sb.append("\t\t</and>\r\n");
        return sb.toString();
    }

    /**
     * field and value are inserted verbatim without escaping, unlike the values
     * appendCriteriaClause writes through escapeXml, so callers must pass text that is already
     * escaped.
     */
    public String buildXmlCondition(String condition, String field, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("\t\t<").append(condition).append(">\r\n");
        sb.append("\t\t\t<field>").append(field).append("</field>\r\n");
        sb.append("\t\t\t<value>").append(value).append("</value>\r\n");
        sb.append("\t\t</").append(condition).append(">\r\n");

        return sb.toString();
    }

    /**
     * Returns whether any part of this subtree was skipped. A skipped comparison writes nothing to
     * sql, and the parent decides what to do with an empty side.
     */
    protected boolean appendCriteriaClause(Expression criteria, StringBuilder sql, boolean getDeleted) throws SchemaException {
        boolean skipCriteria = false;
        ColumnValue column;
        ColumnValue value;

        // Reset on every call, including recursive ones, so the NOT branch sees only the value set
        // by its own inner comparison.
        closeNotEqualTo = false;

        if (criteria instanceof CompoundExpression) {
            CompoundExpression where = (CompoundExpression) criteria;
            StringBuilder left = new StringBuilder();
            StringBuilder right = new StringBuilder();

            // Each side is rendered into its own buffer so a side that produced nothing can be
            // detected before joining.
            boolean leftSkip = appendCriteriaClause(where.getLeft(), left, getDeleted);
            boolean rightSkip = appendCriteriaClause(where.getRight(), right, getDeleted);

            LogicalOperator operator = where.getOperator();
            skipCriteria = (leftSkip || rightSkip);
            boolean leftEmpty = (left.length() == 0);
            boolean rightEmpty = (right.length() == 0);

            // Under AND, one empty side lets the other be emitted alone. Under OR, one empty side
            // drops both, so A = 1 OR <skipped> contributes nothing at all. Two empty sides emit
            // nothing.
            if (leftEmpty || rightEmpty) {
                if (operator == LogicalOperator.And) {
                    if (!rightEmpty)
                        sql.append(right);
                    else if (!leftEmpty)
                        sql.append(left);
                }
            } else {
                // Sql mode wraps each joined pair in parentheses, so A AND B AND C nests as ((a
                // and b) and c).
                if (operator == LogicalOperator.And && sqlMode) {
                    sql.append("(").append(left).append(" and ").append(right).append(")");
                } else if (operator == LogicalOperator.And) {
                    sql.append("\t\t<and>\r\n");
                    sql.append(left);
                    sql.append(right);
                    sql.append("\t\t</and>\r\n");
                } else if (operator == LogicalOperator.Or && sqlMode) {
                    sql.append("(").append(left).append(" or ").append(right).append(")");
                } else if (operator == LogicalOperator.Or) {
                    sql.append("\t\t<or>\r\n");
                    sql.append(left);
                    sql.append(right);
                    sql.append("\t\t</or>\r\n");
                } else {
                    throw new SchemaException("", "Unknown operator in SQL statement");
                }
            }
        } else if (criteria instanceof NotExpression) {
            // A NOT under GETDELETED is dropped entirely, including everything inside it.
            if (getDeleted) {
                // if a getdeleted and not expression, do nothing
                skipCriteria = true;
            } else {
                if (sqlMode) {
                    sql.append("not ");
                } else {
                    // Opens a wrapper around the inner condition. An inner LIKE may remove this
                    // opening tag again and set closeNotEqualTo so the closing tag is left out.
                    sql.append("<notequalto>\r\n");
                }
                appendCriteriaClause(((NotExpression) criteria).getExpression(), sql, getDeleted);
                if (!sqlMode && !closeNotEqualTo) {
                    sql.append("</notequalto>\r\n");
                }
            }
        }
        // If the current node is a comparison, build the operation.
        else if (criteria instanceof ComparisonExpression) {
            ComparisonExpression compExp = (ComparisonExpression) criteria;
            column = new ColumnValue();
            value = new ColumnValue();

            String operator = "";
            if (sqlMode) {
                // The literal's text is passed, or null when the right side is not a literal, so
                // IS and IS NOT are kept only against a null.
                operator = getOperatorSymbol(compExp, compExp.getRight() instanceof ValueExpression
                        ? ((ValueExpression) compExp.getRight()).getLiteral().asString(null) : null);
            } else {
                operator = getOperatorName(compExp);
            }
            // Returns before any column is loaded, so an unsupported operator also skips the
            // updateValue capture below.
            if (operator.equals("skipcriteria")) {
                return true;
            }

            // For GETDELETED only two shapes are kept. A WhenModified comparison is resolved
            // against the default columns. A comparison on a key column is rewritten to the
            // default ObjectKey column. Non-key columns and other shapes are skipped, and column
            // names this object lacks throw.
            if (getDeleted) {
                if ((compExp.getLeft() instanceof ColumnExpression) && (compExp.getRight() instanceof ValueExpression)) {
                    String colName = ((ColumnExpression) compExp.getLeft()).getName();
                    // If this is the WhenModified column, delta queries
                    if (StringUtils.equalsIgnoreCase(colName, "Whenmodified")) {
                        RecordUtils.loadValue((ValueExpression) compExp.getRight(), value);
                        RecordUtils.loadColumn((ColumnExpression) compExp.getLeft(), column, IntacctRequestBuilder.getDefaultColumns(), "other:internalname");
                    }
                    // All OTHER delete criteria must be on the delete key.
                    else {
                        if (columns.hasColumn(colName) == false) {
                            throw new SchemaException("500", "The column [{0}] is not supported in the GETDELETED criteria.", colName);
                        }
                        // Uses the column's isKey flag rather than the "other:isDeleteKey"
                        // property, because searchProp is false.
                        if (isColumnDeleteKey(columns.getColumn(colName), false)) {
                            RecordUtils.loadValue((ValueExpression) compExp.getRight(), value);
                            RecordUtils.loadColumn(new ColumnExpression("ObjectKey"), column, IntacctRequestBuilder.getDefaultColumns(), "other:internalname");
                        } else {
                            // Otherwise, skip this criteria.
                            skipCriteria = true;
                        }
                    }
                } else {
                    // this is not supported.
                    skipCriteria = true;
                }
            } else {
                // SELECT / DELETE / UPDATE case.
                if ((compExp.getLeft() instanceof ColumnExpression) && (compExp.getRight() instanceof ValueExpression)) {
                    RecordUtils.loadValue((ValueExpression) compExp.getRight(), value);
                    RecordUtils.loadColumn((ColumnExpression) compExp.getLeft(), column, columns, "other:internalname");

                    // isSkippedColumn also skips, in sql mode, any criterion whose column value
                    // contains a dot.
                    if (isSkippedColumn(objectName.toUpperCase() + ":" + column.getColumn().getName().toUpperCase(), column.getValue())) {
                        skipCriteria = true;
                    }

                    // A glbatch state compared with = or != has its display text mapped to the
                    // stored code, so 'Posted' becomes 'P'; text not in the table passes through
                    // unchanged. Any other operator on state is skipped.
                    if (objectName.equalsIgnoreCase("glbatch") && StringUtils.equalsIgnoreCase(column.getColumn().getName(), "state")) {
                        if (isEqualityOperator(operator)) {
                            String val = value.getValue().toLowerCase();
                            if (glbatchStateCodes.get(val) != null) {
                                value.setValue(glbatchStateCodes.get(val));
                            }
                        } else {
                            skipCriteria = true;
                        }
                    } else if (objectName.equalsIgnoreCase("contractdetail") && StringUtils.equalsIgnoreCase(column.getColumn().getName(), "state")) {
                        if (isEqualityOperator(operator)) {
                            String val = value.getValue().toLowerCase();
                            if (contractStateCodes.get(val) != null) {
                                value.setValue(contractStateCodes.get(val));
                            }
                        } else {
                            skipCriteria = true;
                        }
                    } else if ((objectName.equalsIgnoreCase("podocument") || objectName.equalsIgnoreCase("sodocument")) && StringUtils.equalsIgnoreCase(column.getColumn().getName(), "state")) {
                        skipCriteria = true;
                    }

                } else if ((compExp.getLeft() instanceof ColumnExpression) && (compExp.getRight() instanceof ListExpression) && (operator.equalsIgnoreCase("IN") || operator.equalsIgnoreCase("NOT IN") || operator.equalsIgnoreCase("NOTIN"))) {
                    RecordUtils.loadColumn((ColumnExpression) compExp.getLeft(), column, columns, "other:internalname");

                    if (isSkippedColumn(objectName.toUpperCase() + ":" + column.getColumn().getName().toUpperCase(), column.getValue()) || (objectName.equalsIgnoreCase("podocument") || objectName.equalsIgnoreCase("sodocument")) && StringUtils.equalsIgnoreCase(column.getColumn().getName(), "state")) {
                        skipCriteria = true;
                    }
                    RecordUtils.loadList((ListExpression) compExp.getRight(), value);

                    // The state list is translated one item at a time, so glbatch state IN
                    // ('Draft','Posted') becomes the list I, P, and unknown items are kept
                    // verbatim.
                    if ((StringUtils.equalsIgnoreCase(objectName, "contractdetail") || StringUtils.equalsIgnoreCase(objectName, "glbatch")) && StringUtils.equalsIgnoreCase(column.getColumn().getName(), "state")) {
                        Expression[] expr = ((ListExpression) compExp.getRight()).getExpressions();
                        List<String> list = new ArrayList<String>();

                        for (int i = 0; i < expr.length; i++) {
                            Literal literal = expr[i].asLiteral();

                            String val;
                            if (objectName.equalsIgnoreCase("contractdetail")) {
                                val = this.contractStateCodes.get(literal.asString(null).toLowerCase());
                            } else {
                                val = this.glbatchStateCodes.get(literal.asString(null).toLowerCase());
                            }
                            if (val != null) {
                                list.add(val);
                            } else {
                                list.add(literal.asString(null));
                            }
                        }
                        value.setValues(list);
                    }
                } else if ((compExp.getLeft() instanceof ColumnExpression) && operator.equalsIgnoreCase("IN") && compExp.getRight() instanceof SubqueryExpression) {
                    Subquery subquery = ((SubqueryExpression) compExp.getRight()).getSubquery();
                    String entity2 = subquery.getEntityName();
                    String entity1 = this.objectName;

                    // Because && binds tighter than ||, the subquery is accepted when it has
                    // exactly one field and either a balance entity is compared to a
                    // ReportingPeriod subquery or the object is item. It is also accepted,
                    // whatever the field count, when either side is CompanyPreferences or the
                    // object is PODocumentApproval.
                    if (subquery.getFields().size() == 1 && ((StringUtils.equalsIgnoreCase(entity1, "GLAccountBalance") || StringUtils.equalsIgnoreCase(entity1, "TrialBalances") || StringUtils.equalsIgnoreCase(entity1, "TrialBalancesDepartmentDetail") || StringUtils.equalsIgnoreCase(entity1, "TrialBalancesLocationDetail")) && StringUtils.equalsIgnoreCase(entity2, "ReportingPeriod") || StringUtils.equalsIgnoreCase(entity1, "item")) || StringUtils.equalsIgnoreCase(entity1, "CompanyPreferences") || StringUtils.equalsIgnoreCase(entity2, "CompanyPreferences") || StringUtils.equalsIgnoreCase(entity1, "PODocumentApproval")) {
                        RecordUtils.loadColumn((ColumnExpression) compExp.getLeft(), column, columns, "other:internalname");
                        // Giving the value a STRING type lets it pass the known-type check before
                        // emission.
                        value.setType(RecordUtils.ValueType.STRING);
                        value.setValue("");
                    } else {
                        skipCriteria = true;
                    }
                } else {
                    // this is not supported.
                    skipCriteria = true;
                }
            }

            // Captures the key's value for a journal-entry update even when this criterion is
            // skipped from the output. For example, with updateColumn RECORDNO, RECORDNO = '42'
            // sets updateValue to 42.
            if (updating && !StringUtils.isNullOrEmpty(updateColumn)) {
                if (column.getColumn() != null && StringUtils.equalsIgnoreCase(column.getColumn().getName(), updateColumn)) {
                    updateValue = value.getValue();
                }
            }

            if (!skipCriteria) {
                String operand = "";
                String val = "";
                // The column must have resolved to a non-empty internal name, and the value must
                // have a known type that is not a formula; otherwise the criterion is reported as
                // skipped.
                if (((column.type == RecordUtils.ValueType.COLUMN) && !column.value.equals("")) &&
                        (value.type != RecordUtils.ValueType.UNKNOWN) && (value.type != RecordUtils.ValueType.FORMULA)) {
                    val = formatValue(column, value);

                    // Numbers stay bare. Lists are not quoted again here because formatValue has
                    // already quoted each item.
                    if (sqlMode && (value.type != RecordUtils.ValueType.NUMBER) && (value.type != RecordUtils.ValueType.LIST)) {
                        val = quoteValue(val);
                    }
                    // IS and IS NOT always render against null, whatever literal was parsed.
                    if (operator.equals("is") || operator.equals("is not")) {
                        val = "null";
                    }
                    if (operator.toLowerCase().equals("like")) {
                        // In sql mode a negated LIKE removes the "not " that the NOT branch
                        // appended and folds it into the operator instead, so the negation sits
                        // beside like in the operand.
                        if (sqlMode && sql.length() > 0 && (sql.substring(sql.length() - 4).contains("not"))) {
                            sql.setLength(sql.lastIndexOf("not"));
                            operator = "not " + operator;        // add the not to criteria text for delete/update
                        }
                    }

                    // The "=" and "!=" branches are reached only in sql mode, since
                    // getOperatorName never yields those symbols. For !=, an empty or '' value
                    // becomes IS NOT NULL. BIGINT, INTEGER or TIMESTAMP columns, and any APBILL
                    // column, become "not in (value)", for example AMOUNT not in (5). Everything
                    // else gets a plain !=.
                    if (operator.equals("!=")) {
                        if (StringUtils.isNullOrEmpty(val) || (StringUtils.equalsIgnoreCase(val, "''"))) {
                            operand = column.value + " IS NOT NULL";
                        } else if (column.column.getType() == Types.BIGINT || column.column.getType() == Types.INTEGER || column.column.getType() == Types.TIMESTAMP || StringUtils.equalsIgnoreCase(objectName, "APBILL")) {
                            operand = column.value + " not in (" + val + ")";
                        } else {
                            operand = column.value + " " + "!=" + " " + val;
                        }
                    } else if (operator.equals("=")) {
                        // A null or empty formatted value turns = into IS NULL instead of
                        // comparing with nothing.
                        if (StringUtils.isNullOrEmpty(val)) {
                            operand = column.value + " IS NULL";
                        } else {
                            operand = column.value + " " + StringUtils.toSqlOperator(operator) + " " + val;
                        }
                    } else if (sqlMode) {
                        operand = column.value + " " + StringUtils.toSqlOperator(operator) + " " + val;
                    } else {
                        // In XML mode a LIKE directly inside a NOT removes the pending
                        // <notequalto> opening tag and emits <notlike> instead, and
                        // closeNotEqualTo stops the NOT branch from adding the closing tag.
                        if (operator.equals("like")) {
                            if (sql.length() > 0 && sql.substring(sql.length() - 14).contains("<notequalto>")) {
                                sql.setLength(sql.lastIndexOf("<notequalto>"));
                                operator = "not" + operator;        // add the not to criteria text
                                closeNotEqualTo = true;
                            }
                        }

                        // A NOT IN with a single item is written as a notequalto element rather
                        // than a one-item notin.
                        if (StringUtils.equalsIgnoreCase(operator, "notin") && value.values.size() == 1) {
                            operator = "notequalto";
                        }

                        sql.append("\t\t<").append(operator).append(">\r\n");
                        sql.append("\t\t\t<field>").append(column.value).append("</field>\r\n");
                        // isnull and isnotnull carry no value element. A list writes one escaped
                        // value element per item; otherwise the single formatted value is written
                        // once.
                        if (!operator.equals("isnull") && !operator.equals("isnotnull")) {
                            if (value.values != null) {
                                for (String key : value.values) {
                                    sql.append("\t\t\t<value>").append(StringUtils.escapeXml(key)).append("</value>\r\n");
                                }
                            } else {
                                sql.append("\t\t\t<value>").append(StringUtils.escapeXml(val)).append("</value>\r\n");
                            }
                        }
                        sql.append("\t\t</").append(operator).append(">\r\n");
                    }
                    // In XML mode operand is still empty here, so this append adds nothing.
                    sql.append(operand);
                } else {
                    // this is not supported
                    skipCriteria = true;
                }
            }
        }

        return skipCriteria;
    }

    /**
     * Keys are lower case because every lookup lower-cases the incoming text before using it.
     */
    private void initGlbatchStateMap() {
        glbatchStateCodes = new Hashtable<String, String>();
        glbatchStateCodes.put("draft", "I");
        glbatchStateCodes.put("submitted", "S");
        glbatchStateCodes.put("partially approved", "X");
        glbatchStateCodes.put("approved", "A");
        glbatchStateCodes.put("posted", "P");
        glbatchStateCodes.put("declined", "R");
        glbatchStateCodes.put("reversal pending", "L");
        glbatchStateCodes.put("reversed", "Z");
    }

    private void initContractStateMap() {
        contractStateCodes = new Hashtable<String, String>();
        contractStateCodes.put("in progress", "P");
        contractStateCodes.put("renewal only", "O");
        contractStateCodes.put("cancelled", "C");
        contractStateCodes.put("not renewed", "N");
    }

    /**
     * Gives the XML element name for each comparison operator; any operator not listed returns
     * "skipcriteria", which makes the caller drop the criterion.
     */
    private String getOperatorName(ComparisonExpression criteria) {
        String operator = "";
        if (criteria.getOperator() == ComparisonOperator.EQUAL) {
            operator = "equalto";
        } else if (criteria.getOperator() == ComparisonOperator.NOT_EQUAL) {
            operator = "notequalto";
        } else if (criteria.getOperator() == ComparisonOperator.BIGGER) {
            operator = "greaterthan";
        } else if (criteria.getOperator() == ComparisonOperator.BIGGER_EQUAL) {
            operator = "greaterthanorequalto";
        } else if (criteria.getOperator() == ComparisonOperator.SMALLER) {
            operator = "lessthan";
        } else if (criteria.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
            operator = "lessthanorequalto";
        } else if (criteria.getOperator() == ComparisonOperator.IS) {
            operator = "isnull";
        } else if (criteria.getOperator() == ComparisonOperator.IS_NOT) {
            operator = "isnotnull";
        } else if (criteria.getOperator() == ComparisonOperator.LIKE) {
            operator = "like";
        } else if (criteria.getOperator() == ComparisonOperator.IN) {
            operator = "in";
        } else if (criteria.getOperator() == ComparisonOperator.NOT_IN) {
            operator = "notin";
        } else {
            operator = "skipcriteria";
        }

        return operator;
    }

    /**
     * Gives the sql-mode operator text. IS and IS NOT are accepted only with a null value, and any
     * other value, or an operator not listed, returns "skipcriteria".
     */
    private String getOperatorSymbol(ComparisonExpression criteria, String value) {
        String operator = "";
        if (criteria.getOperator() == ComparisonOperator.EQUAL) {
            operator = "=";
        } else if (criteria.getOperator() == ComparisonOperator.NOT_EQUAL) {
            operator = "!=";
        } else if (criteria.getOperator() == ComparisonOperator.BIGGER) {
            operator = ">";
        } else if (criteria.getOperator() == ComparisonOperator.BIGGER_EQUAL) {
            operator = ">=";
        } else if (criteria.getOperator() == ComparisonOperator.SMALLER) {
            operator = "<";
        } else if (criteria.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
            operator = "<=";
        } else if (criteria.getOperator() == ComparisonOperator.IS) {
            if (value == null) {
                operator = "is";
            } else {
                operator = "skipcriteria";
            }
        } else if (criteria.getOperator() == ComparisonOperator.IS_NOT) {
            if (value == null) {
                operator = "is not";
            } else {
                operator = "skipcriteria";
            }
        } else if (criteria.getOperator() == ComparisonOperator.LIKE) {
            operator = "like";
        } else if (criteria.getOperator() == ComparisonOperator.IN) {
            operator = "IN";
        } else if (criteria.getOperator() == ComparisonOperator.NOT_IN) {
            operator = "NOT IN";
        } else {
            operator = "skipcriteria";
        }
        return operator;
    }

    /**
     * Timestamps become date and time, and dates become date only; empty values skip the
     * conversion. Booleans become T/F in sql mode and true/false in XML mode, and other text is
     * kept. A list becomes its quoted items in parentheses, so a, b gives ('a','b'). Everything
     * else is returned raw, possibly null.
     */
    private String formatValue(ColumnValue column, ColumnValue value) throws SchemaException {
        StringBuilder criteria = new StringBuilder();
        if (column.column.getType() == Types.TIMESTAMP && !StringUtils.isNullOrEmpty(value.value)) {
            criteria = new StringBuilder(formatDateTime(value.value, true));
        } else if (column.column.getType() == Types.DATE && !StringUtils.isNullOrEmpty(value.value)) {
            criteria = new StringBuilder(formatDateTime(value.value, false));
        } else if (column.column.getType() == Types.BOOLEAN && value.value != null) {
            if (StringUtils.equalsIgnoreCase(value.value, "false")) {
                criteria = sqlMode ? new StringBuilder("F") : new StringBuilder("false");
            } else if (StringUtils.equalsIgnoreCase(value.value, "true")) {
                criteria = sqlMode ? new StringBuilder("T") : new StringBuilder("true");
            } else {
                criteria = new StringBuilder(value.value);
            }
        } else if (value.getType() == RecordUtils.ValueType.LIST) {
            criteria.append("(");
            for (String str : value.getValues()) {
                criteria.append(quoteValue(str)).append(",");
            }
            // Cuts off the trailing comma left by the loop before the closing parenthesis is
            // added.
            criteria = new StringBuilder(criteria.substring(0, criteria.length() - 1));
            criteria.append(")");
        } else {
            return value.value;
        }

        return criteria.toString();
    }

    /**
     * Must be called before any criteria are built, because state mapping, skipped columns,
     * foreign-key checks and the subquery rules all read objectName.
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * false switches every output to the XML condition form and makes loadQueryState and
     * loadDeleteState build the order-by list as well.
     */
    public void setSqlMode(boolean sql) {
        sqlMode = sql;
    }

    /**
     * Recognises only the sql symbols = and !=, so the XML names equalto and notequalto never
     * match.
     */
    private Boolean isEqualityOperator(String operator) {
        return operator.equalsIgnoreCase("=") || operator.equalsIgnoreCase("!=");
    }

    /**
     * Always false in XML mode. In sql mode it matches a listed OBJECT:COLUMN pair, or any value
     * that contains a dot.
     */
    private Boolean isSkippedColumn(String colname, String value) {
        for (String cname : skipColumns) {
            if (colname.equalsIgnoreCase(cname) && sqlMode) {
                return true;
            }
        }
        return (StringUtils.contains(value, ".", true) && sqlMode);
    }

    /**
     * Gets the maximum number of rows to be returned by the query
     */
    protected int fetchRowLimit() {
        // -1 stands for no limit. Any failure reading the fetch limit, such as a query of another
        // type or no fetch clause, also returns -1, and operations other than GETDELETED always
        // return -1.
        int fetchLimit = -1;

        if (operation == Operation.GETDELETED) {
            try {
                fetchLimit = (((GetDeletedQuery) source).getFetch().getLimit().asInt(-1));
            } catch (Exception e) {
                return -1;
            }
        }
        return fetchLimit;
    }

    /**
     * Null until addUpdateColumns has run for an UPDATE; returns the field itself, not a copy.
     */
    public ArrayList<String> getUpdatedFields() {
        return updatedFields;
    }
}
// End class SqlCriteriaBuilder
