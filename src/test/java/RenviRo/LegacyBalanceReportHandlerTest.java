/*
 * Exercises how LegacyBalanceReportHandler plans a select. prepare splits the criteria, fields,
 * sorts and groupings between the server and the caller and reports a status and mode. canUse and
 * canSelect decide which fields are accepted, and resolveRequest answers key lookups at once. The
 * helpers build a handler from a session context with a "uselegacy" parameter, and wrap a
 * SelectQuery as a SELECT QueryInfo under the "query" attribute. The tests flip the handler's
 * public allow flags between calls, and each later prepare reflects the new values.
 */
package RenviRo;

import static RenviRo.Queries.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class LegacyBalanceReportHandlerTest {
    /**
     * The "uselegacy" value decides the mode: "true" keeps fields, sorts and aggregates with the
     * caller, while "false" lets them reach the server as far as the allow flags permit.
     */
    private static LegacyBalanceReportHandler handler(String uselegacy) throws Exception {
        LegacyBalanceReportHandler handler = new LegacyBalanceReportHandler();
        handler.setParameters(context(session(true), "uselegacy", uselegacy));
        return handler;
    }

    /**
     * The statement is stored as a SELECT under the "query" attribute, and prepare and
     * resolveRequest read it from there.
     */
    private static RequestContext request(Statement statement) throws Exception {
        RequestContext request = context(session(true));
        request.setAttribute("query", new QueryInfo(Operation.SELECT, statement));
        return request;
    }

    private static SelectQuery query(String table, Criteria where, FieldList<Field> fields) {
        // Every query sorts by Name ascending, so each plan holds exactly one sort, on either the
        // server side or the caller side.
        return new SelectQuery(table, fields, where, list(new OrderItem("Name", SortDirection.Asc)), -1);
    }

    @Test
    void prepareSplitsTheCriteriaBetweenServerAndCaller() throws Exception {
        ComparisonExpression mapped = cmp("Status", ComparisonOperator.EQUAL, "active");
        ComparisonExpression skipped = cmp("Loc_locationid", ComparisonOperator.EQUAL, "L1");
        ValueExpression bound = val("Main warehouse");
        ParameterizedComparison parameter = new ParameterizedComparison(col("Name"), ComparisonOperator.EQUAL,
                new ParameterField("@name"), bound);
        // The nested ANDs are flattened. Status maps to the server, Loc_locationid is refused, and
        // the parameterized comparison goes to the caller, so the status is Partial and the mode
        // is PUSHDOWN.
        ReportOutput plan = handler("true").prepare(request(query("Warehouse", and(and(mapped, skipped), parameter),
                list(col("Name")))));
        assertEquals(List.of(mapped), plan.serverCriteria);
        // The caller list keeps the flattened order and appends the bound ValueExpression right
        // after the comparison that carries it.
        assertEquals(List.of(skipped, parameter, bound), plan.callerCriteria);
        assertEquals(ResultStatus.Partial, plan.getStatus());
        assertEquals(ReportHandler.PUSHDOWN, plan.getReportMode());
    }

    @Test
    void legacyLeavesSortingSelectionAndAggregatesWithTheCaller() throws Exception {
        FieldList<Field> fields = list(col("Name"), new ExpressionField("SUM", "total", col("Recordno")));
        // In legacy mode the SUM aggregate keeps the whole field list with the caller, along with
        // the single Name sort.
        ReportOutput legacy = handler("true").prepare(request(query("Warehouse", null, fields)));
        assertEquals(fields, legacy.callerFields);
        assertEquals(1, legacy.callerSorts.size());

        LegacyBalanceReportHandler current = handler("false");
        // With legacy off, the same fields and sort go to the server, and the status is Complete
        // because the caller has nothing left to do.
        ReportOutput plan = current.prepare(request(query("Warehouse", null, fields)));
        assertEquals(fields, plan.serverFields);
        assertEquals(1, plan.serverSorts.size());
        assertEquals(ResultStatus.Complete, plan.getStatus());
        // Clearing both flags sends the fields and the sort back to the caller even outside legacy
        // mode.
        current.allowSorting = false;
        current.allowSelection = false;
        plan = current.prepare(request(query("Warehouse", null, fields)));
        assertEquals(fields, plan.callerFields);
        assertEquals(1, plan.callerSorts.size());

        // GLAccountBalance leaves its one field with the caller even when legacy is off.
        ReportOutput balances = handler("false").prepare(request(query("GLAccountBalance", null, list(col("Glaccountno")))));
        assertEquals(1, balances.callerFields.size());
    }

    @Test
    void legacyFieldRules() throws Exception {
        LegacyBalanceReportHandler handler = handler("true");
        handler.prepare(request(query("Warehouse", null, list())));
        // Aggregate names are refused whatever their case, as the lowercase "max" shows.
        for (String aggregate : new String[] { "SUM", "max", "COUNT_BIG", "AVG", "MIN", "STDEV", "VARP", "COUNT_DISTINCT" }) {
            assertFalse(handler.canUse(new ExpressionField(aggregate, null, col("Recordno"))), aggregate);
        }
        // allowStdev lifts the refusal for STDEV only.
        handler.allowStdev = true;
        assertTrue(handler.canUse(new ExpressionField("STDEV", null, col("Recordno"))));
        assertTrue(handler.canUse(col("Name")));
        assertFalse(handler.canUse(new ParameterField("@p")));
        handler.allowParameters = true;
        assertTrue(handler.canUse(new ParameterField("@p")));
        // A CalculatedField is refused even after parameters have been allowed.
        assertFalse(handler.canUse(new CalculatedField("twice")));

        // The "functions" lookup makes UPPER a known scalar of arity 1. The name match ignores
        // case, an unknown function is refused, and so is a known one that wraps an unknown one.
        handler.parameters.setAttribute("functions", new FunctionLookup(new FunctionDescriptor("UPPER", ReportHandler.SCALAR, 1)));
        assertTrue(handler.canUse(new ExpressionField("upper", null, col("Name"))));
        assertFalse(handler.canUse(new ExpressionField("LOWER", null, col("Name"))));
        assertFalse(handler.canUse(new ExpressionField("UPPER", null, new ExpressionField("LOWER", null, col("Name")))));

        // canSelect accepts the negative integer literal, but refuses the positive one and a plain
        // column.
        assertTrue(handler.canSelect(new ValueExpression(new Literal(DataType.INTEGER, -5))));
        assertFalse(handler.canSelect(new ValueExpression(new Literal(DataType.INTEGER, 5))));
        assertFalse(handler.canSelect(col("Name")));
    }

    @Test
    void partialCriteriaSchemasRefuseGroupingAndRecheckTheirCriteria() throws Exception {
        ComparisonExpression account = cmp("glaccountno", ComparisonOperator.EQUAL, "1000");
        // The groupings include the NO_GROUPING marker. AccountBalance refuses grouping and leaves
        // one grouping with the caller in PARTIAL mode, and it sends the account criterion to both
        // sides so the caller checks it again.
        SelectQuery balances = query("AccountBalance", account, list(col("glaccountno")));
        balances.getGroupings().add(col("glaccountno"));
        balances.getGroupings().add(ReportHandler.NO_GROUPING);
        ReportOutput plan = handler("false").prepare(request(balances));
        assertEquals(1, plan.callerGroupings.size());
        assertEquals(ReportHandler.PARTIAL, plan.getReportMode());
        assertEquals(List.of(account), plan.serverCriteria);
        assertEquals(List.of(account), plan.callerCriteria);

        SelectQuery warehouses = query("Warehouse", null, list(col("Status")));
        warehouses.getGroupings().add(col("Status"));
        // Warehouse, by contrast, takes its grouping on the server.
        assertEquals(1, handler("false").prepare(request(warehouses)).serverGroupings.size());
    }

    @Test
    void keyLookupsOnForeignKeyTablesResolveAtOnce() throws Exception {
        LegacyBalanceReportHandler handler = handler("true");
        // For Customer, only an equality on Recordno or Customerid resolves as Complete. Another
        // column or a BIGGER comparison stays Deferred, and so does the same Recordno lookup on
        // GLBatch.
        assertEquals(ResultStatus.Complete, handler.resolveRequest(request(query("Customer",
                cmp("Recordno", ComparisonOperator.EQUAL, 5), list()))).getStatus());
        assertEquals(ResultStatus.Complete, handler.resolveRequest(request(query("Customer",
                cmp("Customerid", ComparisonOperator.EQUAL, "C100"), list()))).getStatus());
        assertEquals(ResultStatus.Deferred, handler.resolveRequest(request(query("Customer",
                cmp("Name", ComparisonOperator.EQUAL, "x"), list()))).getStatus());
        assertEquals(ResultStatus.Deferred, handler.resolveRequest(request(query("Customer",
                cmp("Recordno", ComparisonOperator.BIGGER, 5), list()))).getStatus());
        assertEquals(ResultStatus.Deferred, handler.resolveRequest(request(query("GLBatch",
                cmp("Recordno", ComparisonOperator.EQUAL, 5), list()))).getStatus());
    }

    @Test
    void refusedCriteriaStayWithTheCallerWhole() throws Exception {
        // the balance tables record nothing themselves: what the server refuses is left to the caller by the plan
        ComparisonExpression overdrawn = new ComparisonExpression(col("debits"), ComparisonOperator.BIGGER, col("credits"));
        ComparisonExpression currency = cmp("currency", ComparisonOperator.EQUAL, "USD");
        // The currency equality maps to the server, while the column-to-column
        // debits-versus-credits comparison is refused and is left to the caller.
        ReportOutput balances = handler("true").prepare(request(query("AccountBalance", and(and(and(
                cmp("StartDate", ComparisonOperator.EQUAL, "2024-01-01"), cmp("EndDate", ComparisonOperator.EQUAL, "2024-01-31")),
                currency), overdrawn), list(col("glaccountno")))));
        assertTrue(balances.serverCriteria.contains(currency));
        assertFalse(balances.serverCriteria.contains(overdrawn));
        assertTrue(balances.callerCriteria.contains(overdrawn));
        ComparisonExpression state = cmp("State", ComparisonOperator.BIGGER, "approved");
        ComparisonExpression journal = cmp("Journal", ComparisonOperator.EQUAL, "GJ");
        // State with BIGGER is refused and Journal maps. In PARTIAL mode the caller still receives
        // both criteria.
        ReportOutput batches = handler("true").prepare(request(query("GLBatch", and(state, journal), list(col("Journal")))));
        assertEquals(List.of(journal), batches.serverCriteria);
        assertEquals(List.of(state, journal), batches.callerCriteria); // GLBatch plans in the PARTIAL mode

        // a refused OR or NOT goes to the caller as it stands, not as the part the server could not map
        ComparisonExpression location = cmp("Loc_locationid", ComparisonOperator.EQUAL, "L1");
        Criteria either = or(cmp("Status", ComparisonOperator.EQUAL, "active"), location);
        // The OR has one branch the server cannot map, so it reaches the caller whole rather than
        // as the refused branch alone.
        assertEquals(List.of(either), handler("true").prepare(request(query("Warehouse", either, list(col("Name"))))).callerCriteria);
        NotExpression elsewhere = new NotExpression(location);
        assertEquals(List.of(elsewhere), handler("true").prepare(request(query("Warehouse", elsewhere, list(col("Name"))))).callerCriteria);

        // catalog columns know their table, so a catalog table's foreign key resolves at once
        assertEquals(ResultStatus.Complete, handler("true").resolveRequest(request(query("Warehouse",
                cmp("Warehouseid", ComparisonOperator.EQUAL, "WH1"), list()))).getStatus());
    }
}
