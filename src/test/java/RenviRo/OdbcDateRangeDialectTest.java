/*
 * Checks the SQL text and the bound-parameter list that OdbcDateRangeDialect produces for each
 * statement kind, then its timestamp range check and its fixed driver settings. Every toSql call
 * is followed by getOptions, so the expected lists rely on the dialect keeping only the parameters
 * of the most recent render; they would fail if parameters piled up across calls. The query models
 * are built with the static helpers of Queries.
 */
package RenviRo;

import static RenviRo.Queries.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class OdbcDateRangeDialectTest {
    @Test
    void queriesRenderAsQuotedSqlWithParameters() throws Exception {
        OdbcDateRangeDialect dialect = new OdbcDateRangeDialect();
        // COUNT(*) comes from an ExpressionField wrapping a StarExpression with alias n; the two
        // WHERE literals become ? in the order they appear, which gives the options list active,
        // 100, and the -1 limit adds no OFFSET clause.
        QueryInfo select = new QueryInfo(Operation.SELECT, new SelectQuery("Customer", list(col("Name"),
                new ExpressionField("COUNT", "n", new StarExpression())), and(cmp("Status", ComparisonOperator.EQUAL, "active"),
                cmp("Totaldue", ComparisonOperator.BIGGER, 100)), list(new OrderItem("Name", SortDirection.Desc)), -1));
        assertEquals("SELECT [Name], COUNT(*) AS [n] FROM [Customer] WHERE ([Status] = ? AND [Totaldue] > ?) ORDER BY [Name] DESC",
                dialect.toSql(select));
        assertEquals(Arrays.asList("active", 100), dialect.getOptions());
        // A limit of 20 instead of -1 adds OFFSET ? ROWS after ORDER BY, and with no WHERE its
        // value 20 is the only parameter.
        QueryInfo page = new QueryInfo(Operation.SELECT, new SelectQuery("Customer", list(col("Name")), null,
                list(new OrderItem("Name", SortDirection.Asc)), 20));
        assertEquals("SELECT [Name] FROM [Customer] ORDER BY [Name] ASC OFFSET ? ROWS", dialect.toSql(page));
        assertEquals(Arrays.asList(20), dialect.getOptions());

        QueryInfo insert = new QueryInfo(Operation.INSERT, new Statement("Customer",
                list(new ColumnExpression("Customerid", val("C1")), new ColumnExpression("Name", val("One"))), null));
        assertEquals("INSERT INTO [Customer] ([Customerid], [Name]) VALUES (?, ?)", dialect.toSql(insert));
        assertEquals(Arrays.asList("C1", "One"), dialect.getOptions());

        // NOT over an IN list gets parentheses, and IS with a null value is written as IS NULL
        // with no parameter, so only Two, a and b are bound.
        QueryInfo update = new QueryInfo(Operation.UPDATE, new Statement("Customer", list(new ColumnExpression("Name", val("Two"))),
                or(new NotExpression(in("Status", "a", "b")), cmp("Email", ComparisonOperator.IS, null))));
        assertEquals("UPDATE [Customer] SET [Name] = ? WHERE (NOT ([Status] IN (?, ?)) OR [Email] IS NULL)", dialect.toSql(update));
        assertEquals(Arrays.asList("Two", "a", "b"), dialect.getOptions());

        // An empty column list is accepted for DELETE; only the WHERE value 5 is bound.
        QueryInfo delete = new QueryInfo(Operation.DELETE, new Statement("Customer", list(), cmp("Recordno", ComparisonOperator.EQUAL, 5)));
        assertEquals("DELETE FROM [Customer] WHERE [Recordno] = ?", dialect.toSql(delete));
        assertEquals(Arrays.asList(5), dialect.getOptions());

        // GETDELETED has no SQL form in this dialect, so toSql is expected to throw
        // SchemaException.
        assertThrows(SchemaException.class, () -> dialect.toSql(new QueryInfo(Operation.GETDELETED,
                new GetDeletedQuery("Customer", null, list(), null))));
    }

    @Test
    void groupingsBoundParametersAndTypedValues() throws Exception {
        OdbcDateRangeDialect dialect = new OdbcDateRangeDialect();
        // The COUNT field has a null alias, so no AS is written; the ParameterizedComparison binds
        // the value of its literal, Acme, not the @name parameter name.
        SelectQuery grouped = new SelectQuery("Customer", list(col("Status"), new ExpressionField("COUNT", null, new StarExpression())),
                new ParameterizedComparison(col("Name"), ComparisonOperator.EQUAL, new ParameterField("@name"), val("Acme")),
                list(), -1);
        grouped.getGroupings().add(col("Status"));
        // NO_GROUPING is added after Status and must leave no trace in the GROUP BY clause.
        grouped.getGroupings().add(ReportHandler.NO_GROUPING);
        assertEquals("SELECT [Status], COUNT(*) FROM [Customer] WHERE [Name] = ? GROUP BY [Status]",
                dialect.toSql(new QueryInfo(Operation.SELECT, grouped)));
        assertEquals(Arrays.asList("Acme"), dialect.getOptions());

        // the options hold the literal's own value: a Timestamp, which the dialect then converts
        Timestamp old = Timestamp.valueOf("1700-01-01 00:00:00");
        dialect.toSql(new QueryInfo(Operation.DELETE, new Statement("Customer", list(), new ComparisonExpression(col("Whencreated"),
                ComparisonOperator.SMALLER, new ValueExpression(new Literal(DataType.TIMESTAMP, old))))));
        // assertSame shows that toSql neither converts nor copies the literal; the range check
        // happens only later, in convertValue.
        assertSame(old, dialect.getOptions().get(0));
        assertThrows(ValueRangeException.class, () -> dialect.convertValue(dialect.getOptions().get(0), Types.TIMESTAMP));
        // With setNullOnOutOfRange(true) the same out-of-range value converts to null instead of
        // throwing.
        dialect.setNullOnOutOfRange(true);
        assertNull(dialect.convertValue(dialect.getOptions().get(0), Types.TIMESTAMP));
    }

    @Test
    void timestampsBefore1753AreOutOfRange() throws Exception {
        OdbcDateRangeDialect dialect = new OdbcDateRangeDialect();
        Timestamp old = Timestamp.valueOf("1700-01-01 00:00:00");
        // The message carries the value in Timestamp.toString form, including the trailing .0
        // fraction.
        ValueRangeException e = assertThrows(ValueRangeException.class, () -> dialect.convertValue(old, Types.TIMESTAMP));
        assertTrue(e.getMessage().contains("1700-01-01 00:00:00.0"), e.getMessage());
        Timestamp inRange = Timestamp.valueOf("1753-01-01 00:00:00");
        // The boundary value itself is in range and comes back as the very same object.
        assertSame(inRange, dialect.convertValue(inRange, Types.TIMESTAMP));
        // Only timestamp conversions are range-checked; the text 1700 under VARCHAR passes through
        // unchanged.
        assertEquals("1700", dialect.convertValue("1700", Types.VARCHAR));
        dialect.setNullOnOutOfRange(true);
        assertNull(dialect.convertValue(old, Types.TIMESTAMP));
    }

    @Test
    void driverQuotingAndCapabilities() {
        OdbcDateRangeDialect dialect = new OdbcDateRangeDialect();
        assertEquals("sun.jdbc.odbc.JdbcOdbcDriver", dialect.getDriverClassName());
        // This quote format is what produces the bracketed names expected in the SQL above.
        assertEquals("[%s]", dialect.getQuoteFormat());
        assertFalse(dialect.supportsSchemas());
        assertTrue(dialect.supportsCatalogs());
        assertFalse(dialect.supportsSequences());
        // newDialect must hand back a fresh dialect of this same class.
        assertTrue(dialect.newDialect() instanceof OdbcDateRangeDialect);
    }
}
