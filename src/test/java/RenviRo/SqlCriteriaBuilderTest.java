/*
 * Drives SqlCriteriaBuilder over a fixed nine-column schema and checks the server criteria it
 * produces: in SQL mode a where text escaped for embedding in XML, otherwise XML filter elements,
 * plus order, row count, selected fields, key values and the rules for DELETE, UPDATE and
 * GETDELETED criteria. Each builder is made from a statement, the shared columns and an operation,
 * then given an object name and a mode; loadQueryState or loadDeleteState runs before
 * getWhereClause is read. Criteria the builder cannot send give an empty string, leaving the
 * filtering to the caller.
 */
package RenviRo;

import static RenviRo.Queries.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import org.junit.jupiter.api.Test;

class SqlCriteriaBuilderTest {
    /**
     * The criteria use the name stored under other:internalname, and one flag serves as both the
     * delete key and the key; only Recordno sets it.
     */
    private static Column column(String name, String type, String internalName, boolean deleteKey) {
        Record properties = new Record();
        properties.put("other:internalname", internalName);
        properties.put("other:isDeleteKey", String.valueOf(deleteKey));
        properties.put("iskey", String.valueOf(deleteKey));
        return new Column(name, type, 0, properties);
    }

    private static final ColumnCollection COLUMNS = new ColumnCollection();

    static {
        // This order fixes the order of getSelectedFields, and Contactname maps to a dotted
        // internal name, which the skipped-column test relies on.
        COLUMNS.setColumns(new Column[] { column("Recordno", "long", "RECORDNO", true), column("Name", "string", "NAME", false),
                column("Totaldue", "decimal", "TOTALDUE", false), column("Onhold", "boolean", "ONHOLD", false),
                column("Whencreated", "date", "WHENCREATED", false), column("Modified", "datetime", "WHENMODIFIED", false),
                column("State", "string", "STATE", false), column("Contactname", "string", "DISPLAYCONTACT.CONTACTNAME", false),
                column("Baseprice", "decimal", "BASEPRICE", false) });
    }

    private static SqlCriteriaBuilder builder(Operation operation, Statement statement, String object, boolean sql) {
        SqlCriteriaBuilder builder = new SqlCriteriaBuilder(statement, COLUMNS, operation);
        builder.setObjectName(object);
        builder.setSqlMode(sql);
        return builder;
    }

    private static String where(String object, boolean sql, Criteria criteria) throws SchemaException {
        // Every where call carries the same ORDER BY and row count 20, yet none of it shows up in
        // the expected where text.
        SqlCriteriaBuilder builder = builder(Operation.SELECT, new SelectQuery(object, list(new StarExpression()), criteria,
                list(new OrderItem("NAME", SortDirection.Asc), new OrderItem("TOTALDUE", SortDirection.Desc)), 20), object, sql);
        builder.loadQueryState();
        return builder.getWhereClause();
    }

    /**
     * Rebuilds the builder's exact filter layout: CRLF line ends, two tabs before the element tags
     * and three before each field and value line; values are inserted as given, so callers pass
     * them already escaped.
     */
    private static String xml(String element, String field, String... values) {
        StringBuilder out = new StringBuilder("\t\t<" + element + ">\r\n\t\t\t<field>" + field + "</field>\r\n");
        for (String value : values) {
            out.append("\t\t\t<value>").append(value).append("</value>\r\n");
        }
        return out.append("\t\t</").append(element).append(">\r\n").toString();
    }

    @Test
    void operatorsInSqlMode() throws Exception {
        // A single quote inside a value is escaped with a backslash.
        assertEquals("NAME = 'O\\'Brien'", where("CUSTOMER", true, cmp("Name", ComparisonOperator.EQUAL, "O'Brien")));
        assertEquals("NAME != 'a'", where("CUSTOMER", true, cmp("Name", ComparisonOperator.NOT_EQUAL, "a")));
        // NOT_EQUAL on the key column Recordno becomes not in (5), while on Name it stays !=.
        assertEquals("RECORDNO not in (5)", where("CUSTOMER", true, cmp("Recordno", ComparisonOperator.NOT_EQUAL, 5)));
        // EQUAL or NOT_EQUAL against an empty string or null become an upper-case IS NULL or IS
        // NOT NULL test, unlike the lower-case text that the IS and IS_NOT operators give below.
        assertEquals("NAME IS NOT NULL", where("CUSTOMER", true, cmp("Name", ComparisonOperator.NOT_EQUAL, "")));
        assertEquals("NAME IS NULL", where("CUSTOMER", true, cmp("Name", ComparisonOperator.EQUAL, null)));
        // Compound criteria are parenthesized with lower-case or and and, and > is already written
        // as &gt;.
        assertEquals("(TOTALDUE &gt; 5 or NAME like 'A%')", where("CUSTOMER", true,
                or(cmp("Totaldue", ComparisonOperator.BIGGER, 5), cmp("Name", ComparisonOperator.LIKE, "A%"))));
        assertEquals("NAME is null", where("CUSTOMER", true, cmp("Name", ComparisonOperator.IS, null)));
        assertEquals("NAME is not null", where("CUSTOMER", true, cmp("Name", ComparisonOperator.IS_NOT, null)));
        assertEquals("ONHOLD is null", where("CUSTOMER", true, cmp("Onhold", ComparisonOperator.IS, null)));
        // IS with a value is not a null test: it stays with the caller
        assertEquals("", where("CUSTOMER", true, cmp("Name", ComparisonOperator.IS, "a")));
        assertEquals("NAME in ('a','b')", where("CUSTOMER", true, in("Name", "a", "b")));
        assertEquals("NAME not in ('a','b')", where("CUSTOMER", true, new ComparisonExpression(col("Name"),
                ComparisonOperator.NOT_IN, new ListExpression(val("a"), val("b")))));
        // true becomes 'T', and a date column's ISO value is rewritten as MM/dd/yyyy, so
        // 2024-03-01 becomes 03/01/2024.
        assertEquals("(ONHOLD = 'T' and WHENCREATED &gt;= '03/01/2024')", where("CUSTOMER", true,
                and(cmp("Onhold", ComparisonOperator.EQUAL, true), cmp("Whencreated", ComparisonOperator.BIGGER_EQUAL, "2024-03-01"))));
        // the query travels inside XML: operators and values are escaped for it, & before the entities
        assertEquals("WHENMODIFIED &lt; '03/01/2024 10:30:00'", where("CUSTOMER", true,
                cmp("Modified", ComparisonOperator.SMALLER, "2024-03-01 10:30:00")));
        assertEquals("NAME = 'Say &quot;Hi&quot; &amp; &lt;Co&gt;'", where("CUSTOMER", true,
                cmp("Name", ComparisonOperator.EQUAL, "Say \"Hi\" & <Co>")));
        // NOT before an equality is a plain prefix, but with LIKE it folds into not like.
        assertEquals("not NAME = 'a'", where("CUSTOMER", true, new NotExpression(cmp("Name", ComparisonOperator.EQUAL, "a"))));
        assertEquals("NAME not like 'A%'", where("CUSTOMER", true, new NotExpression(cmp("Name", ComparisonOperator.LIKE, "A%"))));
    }

    @Test
    void operatorsAsXmlFilters() throws Exception {
        // In XML mode the same criteria become filter elements whose field is the internal name.
        assertEquals(xml("equalto", "NAME", "a"), where("CUSTOMER", false, cmp("Name", ComparisonOperator.EQUAL, "a")));
        assertEquals(xml("notequalto", "RECORDNO", "5"), where("CUSTOMER", false, cmp("Recordno", ComparisonOperator.NOT_EQUAL, 5)));
        // BIGGER maps to greaterthan and SMALLER_EQUAL to lessthanorequalto; the Boolean false
        // stays the text false here, not a 'T'-style code as in SQL.
        assertEquals("\t\t<and>\r\n" + xml("greaterthan", "TOTALDUE", "5") + xml("lessthanorequalto", "ONHOLD", "false")
                + "\t\t</and>\r\n", where("CUSTOMER", false, and(cmp("Totaldue", ComparisonOperator.BIGGER, 5),
                        cmp("Onhold", ComparisonOperator.SMALLER_EQUAL, false))));
        // isnull holds only the field, with no value line.
        assertEquals("\t\t<isnull>\r\n\t\t\t<field>NAME</field>\r\n\t\t</isnull>\r\n",
                where("CUSTOMER", false, cmp("Name", ComparisonOperator.IS, null)));
        assertEquals(xml("in", "NAME", "a", "b"), where("CUSTOMER", false, in("Name", "a", "b")));
        // Values are XML-escaped: & becomes &amp;, and < and > become their entities.
        assertEquals(xml("equalto", "NAME", "Ben &amp; Jerry"), where("CUSTOMER", false, cmp("Name", ComparisonOperator.EQUAL, "Ben & Jerry")));
        assertEquals(xml("in", "NAME", "&lt;a&gt;", "b"), where("CUSTOMER", false, in("Name", "<a>", "b")));
        // NOT_IN with a single value is written as notequalto rather than as a one-item list.
        assertEquals(xml("notequalto", "NAME", "a"), where("CUSTOMER", false, new ComparisonExpression(col("Name"),
                ComparisonOperator.NOT_IN, new ListExpression(val("a")))));
        // A negated equality nests the equalto inside a notequalto that has no field, and the
        // outer tags carry no indentation.
        assertEquals("<notequalto>\r\n" + xml("equalto", "NAME", "a") + "</notequalto>\r\n",
                where("CUSTOMER", false, new NotExpression(cmp("Name", ComparisonOperator.EQUAL, "a"))));
        assertEquals(xml("notlike", "NAME", "A%"), where("CUSTOMER", false, new NotExpression(cmp("Name", ComparisonOperator.LIKE, "A%"))));
    }

    @Test
    void orderAndOffsetGoOnlyToTheXmlQuery() throws Exception {
        SqlCriteriaBuilder builder = builder(Operation.SELECT, new SelectQuery("CUSTOMER", list(new StarExpression()), null,
                list(new OrderItem("NAME", SortDirection.Asc), new OrderItem("TOTALDUE", SortDirection.Desc)), 20), "CUSTOMER", false);
        builder.loadQueryState();
        // Each order item is field,direction with the direction in lower case, and the row count
        // comes back as the text 20.
        assertEquals(List.of("NAME,asc", "TOTALDUE,desc"), builder.getOrderBy());
        assertEquals("20", builder.getRowCount());
        // With a star select, every column's internal name is listed, comma-separated, in COLUMNS
        // order.
        assertEquals("RECORDNO,NAME,TOTALDUE,ONHOLD,WHENCREATED,WHENMODIFIED,STATE,DISPLAYCONTACT.CONTACTNAME,BASEPRICE",
                builder.getSelectedFields());
    }

    @Test
    void skippedColumnsLeaveTheServerCriteria() throws Exception {
        // The dotted Contactname is kept out of the SQL text, so that side of the AND is dropped
        // and only NAME = 'a' remains; in XML mode the same comparison is sent.
        assertEquals("NAME = 'a'", where("CUSTOMER", true, and(cmp("Contactname", ComparisonOperator.EQUAL, "x"),
                cmp("Name", ComparisonOperator.EQUAL, "a"))));
        assertEquals(xml("equalto", "DISPLAYCONTACT.CONTACTNAME", "x"), where("CUSTOMER", false,
                cmp("Contactname", ComparisonOperator.EQUAL, "x")));
        // On ITEM, Baseprice is skipped as well; an OR cannot lose one side without losing the
        // rows only that side would match, so the whole criteria become empty.
        assertEquals("", where("ITEM", true, or(cmp("Baseprice", ComparisonOperator.EQUAL, 1), cmp("Name", ComparisonOperator.EQUAL, "a"))));
        // On CUSTOMER the same column is sent, so the skipping depends on the object.
        assertEquals("BASEPRICE = 1", where("CUSTOMER", true, cmp("Baseprice", ComparisonOperator.EQUAL, 1)));
    }

    @Test
    void stateNamesBecomeStateCodes() throws Exception {
        // For GLBATCH, state names become codes regardless of case: Posted gives P, draft I,
        // approved A.
        assertEquals("STATE = 'P'", where("GLBATCH", true, cmp("State", ComparisonOperator.EQUAL, "Posted")));
        assertEquals("STATE in ('I','A')", where("GLBATCH", true, in("State", "draft", "approved")));
        // Only equality and IN are translated; an ordering test on state is left to the caller.
        assertEquals("", where("GLBATCH", true, cmp("State", ComparisonOperator.BIGGER, "Posted")));
        assertEquals("STATE = 'C'", where("CONTRACTDETAIL", true, cmp("State", ComparisonOperator.EQUAL, "cancelled")));
        // the equality test knows only the SQL symbols, so XML filters on state stay with the caller
        assertEquals("", where("CONTRACTDETAIL", false, cmp("State", ComparisonOperator.EQUAL, "cancelled")));
        // PODOCUMENT gets no code for Closed, so the comparison is dropped, while on CUSTOMER the
        // value is sent as written.
        assertEquals("", where("PODOCUMENT", true, cmp("State", ComparisonOperator.EQUAL, "Closed")));
        assertEquals("STATE = 'Closed'", where("CUSTOMER", true, cmp("State", ComparisonOperator.EQUAL, "Closed")));
    }

    @Test
    void deleteTakesEqualityOnDeleteKeysJoinedByAnd() throws Exception {
        // Two equalities on the delete key joined by AND give the comma-separated list 5,6 from
        // getCriteriaText once buildCriteriaText has run.
        SqlCriteriaBuilder ok = builder(Operation.DELETE, new Statement("CUSTOMER", list(), and(
                cmp("Recordno", ComparisonOperator.EQUAL, 5), cmp("Recordno", ComparisonOperator.EQUAL, 6))), "CUSTOMER", true);
        ok.buildCriteriaText();
        assertEquals("5,6", ok.getCriteriaText());
        // Each bad criterion is paired with its expected code: a non-key column, a non-equality
        // operator and an OR of keys.
        Criteria[] bad = { cmp("Name", ComparisonOperator.EQUAL, "a"), cmp("Recordno", ComparisonOperator.BIGGER, 5),
                or(cmp("Recordno", ComparisonOperator.EQUAL, 5), cmp("Recordno", ComparisonOperator.EQUAL, 6)) };
        String[] codes = { "InvalidColumn", "InvalidOperator", "InvalidCUDStatement" };
        for (int i = 0; i < bad.length; i++) {
            SqlCriteriaBuilder builder = builder(Operation.DELETE, new Statement("CUSTOMER", list(), bad[i]), "CUSTOMER", true);
            assertEquals(codes[i], assertThrows(SchemaException.class, builder::buildCriteriaText).getCode());
        }
    }

    @Test
    void updateNeedsTheKeyByEquality() throws Exception {
        Record record = new Record();
        // addUpdateColumns copies the key value into the record under its internal name and
        // reports the column under its plain name.
        SqlCriteriaBuilder ok = builder(Operation.UPDATE, new Statement("CUSTOMER", list(), cmp("Recordno", ComparisonOperator.EQUAL, 7)),
                "CUSTOMER", true);
        ok.addUpdateColumns(record);
        assertEquals("7", record.get("RECORDNO"));
        assertEquals(List.of("Recordno"), ok.getUpdatedFields());

        SqlCriteriaBuilder noKey = builder(Operation.UPDATE, new Statement("CUSTOMER", list(), cmp("Name", ComparisonOperator.EQUAL, "a")),
                "CUSTOMER", true);
        // Without the key the message is fixed text; with the key compared by <, the message names
        // the operator instead.
        assertEquals("Valid primary key is required in WHERE clause.",
                assertThrows(SchemaException.class, () -> noKey.addUpdateColumns(new Record())).getMessage());
        SqlCriteriaBuilder notEqual = builder(Operation.UPDATE, new Statement("CUSTOMER", list(),
                cmp("Recordno", ComparisonOperator.SMALLER, 7)), "CUSTOMER", true);
        assertEquals("< operator is not supported.",
                assertThrows(SchemaException.class, () -> notEqual.addUpdateColumns(new Record())).getMessage());
        // ARINVOICE is refused even with a proper key equality.
        SqlCriteriaBuilder invoice = builder(Operation.UPDATE, new Statement("ARINVOICE", list(),
                cmp("Recordno", ComparisonOperator.EQUAL, 7)), "ARINVOICE", true);
        assertThrows(SchemaException.class, () -> invoice.addUpdateColumns(new Record()));
    }

    @Test
    void keyValuesFromEqualityOrInList() throws Exception {
        // getKeyValue reads the value of an equality, or joins the IN values with commas, without
        // loadQueryState having run.
        SqlCriteriaBuilder one = builder(Operation.SELECT, new Statement("CUSTOMER", list(), cmp("Name", ComparisonOperator.EQUAL, "a")),
                "CUSTOMER", true);
        assertEquals("a", one.getKeyValue());
        SqlCriteriaBuilder many = builder(Operation.SELECT, new Statement("CUSTOMER", list(), in("Name", "a", "b")), "CUSTOMER", true);
        assertEquals("a,b", many.getKeyValue());
    }

    @Test
    void getDeletedCriteriaUseTheAuditTrailColumns() throws Exception {
        // For GETDELETED, Recordno maps to OBJECTKEY of the audit trail, and the Modified
        // comparison and the NOT part are left out of the where text.
        SqlCriteriaBuilder builder = builder(Operation.GETDELETED, new GetDeletedQuery("CUSTOMER",
                and(and(cmp("Recordno", ComparisonOperator.EQUAL, 5), cmp("Modified", ComparisonOperator.BIGGER, "2024-01-01 00:00:00")),
                        new NotExpression(cmp("Name", ComparisonOperator.EQUAL, "a"))), list(), null), "CUSTOMER", true);
        builder.loadDeleteState();
        assertEquals("OBJECTKEY = 5", builder.getWhereClause());
        SqlCriteriaBuilder unknown = builder(Operation.GETDELETED, new GetDeletedQuery("CUSTOMER",
                cmp("Missing", ComparisonOperator.EQUAL, "a"), list(), null), "CUSTOMER", true);
        // A column the builder does not know raises SchemaException with the column name in
        // brackets.
        assertEquals("The column [Missing] is not supported in the GETDELETED criteria.",
                assertThrows(SchemaException.class, unknown::loadDeleteState).getMessage());
    }
}
