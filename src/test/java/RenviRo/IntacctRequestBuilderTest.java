/*
 * Drives IntacctRequestBuilder end to end against the fixture gateway. Each test builds a context
 * and a builder for a QueryInfo, asks for the XML of an operation, checks parts of that XML
 * through a DOM parser, and runs it to compare the mapped rows. The helpers context, session,
 * builder, select, run and values come from the statically imported Queries class. read and
 * refused wrap the common build-and-run path for operations driven by context parameters. The
 * tests cover selects in both modes, writes, the deleted-record audit, trial balances, reports,
 * attachments, item lists, and the rules that reject a request before it is sent.
 */
package RenviRo;

import static RenviRo.Queries.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class IntacctRequestBuilderTest {
    /**
     * A default DocumentBuilderFactory is not namespace aware, so getElementsByTagName matches tag
     * names exactly as written.
     */
    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Returns the trimmed text of the first element with that tag anywhere in the document; a
     * missing tag makes item(0) null, and the call then throws NullPointerException.
     */
    private static String text(Document document, String element) {
        return document.getElementsByTagName(element).item(0).getTextContent().trim();
    }

    /** (active and due over 100 and not on hold) or named Cob% or (no email, C200/C500 but not C500) */
    private static Criteria customerWhere() {
        // The or and and helpers each take two operands, so longer chains are nested; one WHERE
        // mixes NOT, LIKE, IS null, IN and NOT_EQUAL.
        return or(or(and(and(cmp("Status", ComparisonOperator.EQUAL, "active"),
                cmp("Totaldue", ComparisonOperator.BIGGER, 100)),
                new NotExpression(cmp("Onhold", ComparisonOperator.EQUAL, true))),
                cmp("Name", ComparisonOperator.LIKE, "Cob%")),
                and(and(cmp("Email", ComparisonOperator.IS, null), in("Customerid", "C200", "C500")),
                        cmp("Customerid", ComparisonOperator.NOT_EQUAL, "C500")));
    }

    @Test
    void selectReturnsTheMatchingRowsInBothModes() throws Exception {
        // The same query goes out as readByQuery in legacy mode and as query otherwise, which the
        // contains check tells apart.
        for (boolean legacy : new boolean[] { true, false }) {
            RequestContext context = context(session(legacy));
            QueryInfo query = select("Customer", customerWhere(), new OrderItem("TOTALDUE", SortDirection.Desc));
            IntacctRequestBuilder builder = builder(context, query);
            String xml = builder.buildRequest("SELECT", "customer", "", 100);
            assertTrue(xml.contains(legacy ? "<readByQuery>" : "<query>"), xml);
            List<String> ids = values(run(builder, context, xml, "customer"), "CUSTOMERID");
            // readByQuery has no ORDER BY: the legacy rows come in the gateway's order
            assertEquals(legacy ? List.of("C100", "C200", "C300", "C400") : List.of("C400", "C300", "C100", "C200"), ids);
        }
    }

    @Test
    void xmlRequestOfATableWithoutDocparidFillsItsQuery() throws Exception {
        RequestContext context = context(session(false));
        IntacctRequestBuilder builder = builder(context, select("Customer", null));
        // The empty strings and page size 2 yield a query with caseinsensitive set to true and
        // pagesize set to 2, and the gateway returns only the first two customers.
        String xml = builder.buildXmlRequest("SELECT", "customer", "", 2, "", "", "");
        Document request = parse(xml);
        assertEquals("true", text(request, "caseinsensitive"));
        assertEquals("2", text(request, "pagesize"));
        assertEquals(List.of("C100", "C200"), values(run(builder, context, xml, "customer"), "CUSTOMERID"));

        // aggregate fields go into the select by their function, over the key column for *
        builder = builder(context(session(false)), new QueryInfo(Operation.SELECT, new SelectQuery("Customer", list(col("Status"),
                new ExpressionField("COUNT", "n", new StarExpression()), new ExpressionField("SUM", "t", col("Totaldue"))), null, list(), -1)));
        Document select = parse(builder.buildXmlRequest("SELECT", "customer", "", 2, "", "", ""));
        // Column names go out upper-cased, so Status becomes STATUS and Totaldue becomes TOTALDUE,
        // each inside the element named for its role.
        assertEquals(List.of("STATUS", "RECORDNO", "TOTALDUE"), List.of(text(select, "field"), text(select, "count"), text(select, "sum")));
    }

    @Test
    void legacyInvoiceInsertSendsItsCustomFieldsAsGiven() throws Exception {
        // Whencreated is split into date parts, Billto_contactname lands in contactname, and
        // Region and Priority go out as custom field values.
        IntacctRequestBuilder builder = builder(context(session(true)), new QueryInfo(Operation.INSERT, new Statement("ARInvoice",
                list(new ColumnExpression("Customerid", val("C100")), new ColumnExpression("Whencreated", val("2024-06-30")),
                        new ColumnExpression("Billto_contactname", val("Smith & Sons")), new ColumnExpression("Region", val("North & South")),
                        new ColumnExpression("Priority", val(null))), null)));
        Document request = parse(builder.buildRequest("INSERT", "arinvoice"));
        // The ampersands come back as plain text after parsing, so the builder must escape them
        // when it writes the XML.
        assertEquals(List.of("30", "Smith & Sons"), List.of(text(request, "day"), text(request, "contactname")));
        // A null value becomes an empty custom field value rather than a missing element.
        assertEquals(List.of("North & South", ""), List.of(request.getElementsByTagName("customfieldvalue").item(0).getTextContent(),
                request.getElementsByTagName("customfieldvalue").item(1).getTextContent()));
    }

    @Test
    void warehouseColumnsComeFromTheCatalogScript() throws Exception {
        RequestContext context = context(session(true));
        // The warehouse columns are already loaded once the builder exists, so the key flag and
        // internal names can be checked before any request is built.
        IntacctRequestBuilder builder = builder(context, select("Warehouse", cmp("Status", ComparisonOperator.EQUAL, "active")));
        Column id = builder.columns.getColumn("Warehouseid");
        assertTrue(id.isKey());
        // A related column keeps its dotted gateway name under other:internalname, and the row
        // value below is read back under that same dotted name.
        assertEquals("LOC.LOCATIONID", builder.columns.getColumn("Loc_locationid").getProperty("other:internalname"));
        Record[] rows = run(builder, context, builder.buildRequest("SELECT", "warehouse", "", 100), "warehouse");
        assertEquals(List.of("WH1", "WH2"), values(rows, "WAREHOUSEID"));
        assertEquals("L2", rows[1].get("LOC.LOCATIONID"));
    }

    @Test
    void insertUpdateDeleteAndGetDeleted() throws Exception {
        // One session is shared by the insert, update and delete and by their checking selects,
        // each with its own context, so the steps act in order on the same gateway data.
        Session session = session(false);
        RequestContext insert = context(session);
        IntacctRequestBuilder builder = builder(insert, new QueryInfo(Operation.INSERT, new Statement("Customer",
                list(new ColumnExpression("CustomerId", val("C900")), new ColumnExpression("Name", val("Nine & Co")),
                        new ColumnExpression("Status", val("active"))), null)));
        // The insert echoes the created row, which gives the RECORDNO that the update and delete
        // then target.
        Record[] created = run(builder, insert, builder.buildRequest("INSERT", "customer"), "customer");
        String recordNo = created[0].get("RECORDNO");
        assertEquals("C900", created[0].get("CUSTOMERID"));

        RequestContext find = context(session);
        IntacctRequestBuilder select = builder(find, select("Customer", cmp("Customerid", ComparisonOperator.EQUAL, "C900")));
        assertEquals(List.of("Nine & Co"), values(run(select, find, select.buildRequest("SELECT", "customer", "", 10), "customer"), "NAME"));

        RequestContext update = context(session);
        builder = builder(update, new QueryInfo(Operation.UPDATE, new Statement("Customer",
                list(new ColumnExpression("Name", val("Nine Renamed"))), cmp("Customerid", ComparisonOperator.EQUAL, "C900"))));
        Record[] updated = run(builder, update, builder.buildRequest("UPDATE", "customer"), "customer");
        // The update is addressed by Customerid but must report the same RECORDNO that the insert
        // returned.
        assertEquals(recordNo, updated[0].get("RECORDNO"));
        find = context(session);
        // Recordno is compared as an int, parsed from the text that the insert returned.
        select = builder(find, select("Customer", cmp("Recordno", ComparisonOperator.EQUAL, Integer.parseInt(recordNo))));
        assertEquals(List.of("Nine Renamed"), values(run(select, find, select.buildRequest("SELECT", "customer", "", 10), "customer"), "NAME"));

        // Only the delete context carries an extra table parameter.
        RequestContext delete = context(session, "table", "customer");
        builder = builder(delete, new QueryInfo(Operation.DELETE, new Statement("Customer", list(),
                cmp("Recordno", ComparisonOperator.EQUAL, Integer.parseInt(recordNo)))));
        run(builder, delete, builder.buildRequest("DELETE", "customer"), "customer");
        find = context(session);
        select = builder(find, select("Customer", cmp("Customerid", ComparisonOperator.EQUAL, "C900")));
        // Zero rows confirm the delete before the audit check runs.
        assertEquals(0, run(select, find, select.buildRequest("SELECT", "customer", "", 10), "customer").length);

        for (boolean legacy : new boolean[] { true, false }) {
            RequestContext deleted = context(session(legacy));
            // GETDELETED is built against AUDITHISTORY and read from audithistory rows in both
            // modes; the keys must include 90 and the record just deleted, and must not include 3
            // or 12.
            builder = builder(deleted, new QueryInfo(Operation.GETDELETED, new GetDeletedQuery("Customer", null, list(), null)));
            List<String> keys = values(run(builder, deleted, builder.buildRequest("GETDELETED", "AUDITHISTORY", "", 100),
                    "audithistory"), "OBJECTKEY");
            assertTrue(keys.containsAll(List.of("90", recordNo)) && !keys.contains("3") && !keys.contains("12"), keys.toString());
        }
    }

    @Test
    void listTablesAndColumns() throws Exception {
        RequestContext context = context(session(true));
        // A null query is enough for LIST_TABLES.
        IntacctRequestBuilder builder = builder(context, null);
        assertTrue(values(run(builder, context, builder.buildRequest("LIST_TABLES"), "type"), "typename").contains("GLBATCH"));
        // getColumn finds the column from the lower-case name accountno and returns it under its
        // stored spelling Accountno, and Amount maps to DECIMAL.
        ColumnCollection columns = RecordUtils.loadColumns(context, "GLENTRY");
        assertEquals("Accountno", columns.getColumn("accountno").getName());
        assertEquals(java.sql.Types.DECIMAL, columns.getColumn("Amount").getType());
    }

    @Test
    void trialBalancesByDatesOrPeriodAndNeitherIsAnError() throws Exception {
        // Trial balances need either a start and end date pair or a reporting period name; both
        // forms return rows here, and having neither raises the SchemaException checked at the
        // end.
        Criteria dates = and(cmp("StartDate", ComparisonOperator.EQUAL, "2024-01-01"),
                cmp("EndDate", ComparisonOperator.EQUAL, "2024-01-31"));
        Criteria period = cmp("ReportingPeriodName", ComparisonOperator.EQUAL, "Month Ended February 2024");
        RequestContext context = context(session(true));
        IntacctRequestBuilder builder = builder(context, select("TrialBalances", dates));
        Record[] rows = run(builder, context, builder.buildRequest("GETTRIALBALANCES", "TrialBalances"), "trialbalance");
        assertEquals(List.of("1000", "2000"), values(rows, "glaccountno"));
        // Balances come back as text with two decimals.
        assertEquals("1550.00", rows[0].get("endbalance"));

        context = context(session(true));
        builder = builder(context, select("TrialBalances", period));
        rows = run(builder, context, builder.buildRequest("GETTRIALBALANCES", "TrialBalances"), "trialbalance");
        assertEquals(List.of("1225.00"), values(rows, "endbalance"));

        // a negation gives no value: zero balances stay hidden, and a period that is not asked for is none
        context = context(session(true));
        builder = builder(context, select("TrialBalances", and(cmp("ReportingPeriodName", ComparisonOperator.EQUAL,
                "Month Ended January 2024"), cmp("ShowZeroBalances", ComparisonOperator.NOT_EQUAL, "true"))));
        String xml = builder.buildRequest("GETTRIALBALANCES", "TrialBalances");
        assertEquals("false", text(parse(xml), "showzerobalances"));
        assertEquals(List.of("1000", "2000"), values(run(builder, context, xml, "trialbalance"), "glaccountno"));

        // Both cases fail inside buildRequest, before anything is run, with the same message.
        for (Criteria none : new Criteria[] { null, cmp("ReportingPeriodName", ComparisonOperator.NOT_EQUAL, "Month Ended January 2024") }) {
            IntacctRequestBuilder neither = builder(context(session(true)), select("TrialBalances", none));
            SchemaException e = assertThrows(SchemaException.class, () -> neither.buildRequest("GETTRIALBALANCES", "TrialBalances"));
            assertTrue(e.getMessage().startsWith("Either the StartDate and EndDate or the ReportingPeriodName"));
        }
    }

    @Test
    void companyPreferences() throws Exception {
        RequestContext context = context(session(true));
        // Application GEN narrows the preferences, and the rows come back under companypref in
        // gateway order.
        IntacctRequestBuilder builder = builder(context, select("CompanyPreferences",
                cmp("Application", ComparisonOperator.EQUAL, "GEN")));
        Record[] rows = run(builder, context, builder.buildRequest("GETCOMPANYPREFERENCES", "CompanyPreferences"), "companypref");
        assertEquals(List.of("BASECURRENCY", "FISCALYEARSTART"), values(rows, "preference"));
    }

    /** Builds the operation (on table, for a SELECT) for a context with these parameters and reads the rows at tablename. */
    private static Record[] read(QueryInfo query, String operation, String tablename, String... parameters) throws Exception {
        // Every session is legacy except for FinancialSetup, and a null query also gets a legacy
        // session; the parameters are name and value pairs placed in the context.
        RequestContext context = context(session(query == null || !query.getStatement().getTableName().equals("FinancialSetup")),
                parameters);
        IntacctRequestBuilder builder = builder(context, query);
        // Only SELECT passes a table name and a page size of 50; other operations take their input
        // from the context parameters alone.
        String xml = operation.equals("SELECT") ? builder.buildRequest(operation, query.getStatement().getTableName(), "", 50)
                : builder.buildRequest(operation);
        return run(builder, context, xml, tablename);
    }

    private static void refused(QueryInfo query, String operation, String tablename, String... parameters) {
        SchemaException e = assertThrows(SchemaException.class, () -> read(query, operation, tablename, parameters));
        // The gateway refuses each of these reads with the same code, and only that prefix of the
        // message is checked.
        assertTrue(e.getMessage().startsWith("[GW0005] "), e.getMessage());
    }

    @Test
    void otherReadsReturnTheGatewaysRowsForTheValuesGiven() throws Exception {
        // GET_KEYS lists the keys of the object named by Object, and VENDOR is refused.
        assertTrue(values(read(null, "GET_KEYS", "customer", "Object", "CUSTOMER"), "key").containsAll(List.of("C100", "C800")));
        assertEquals(List.of("WH1", "WH2", "WH3"), values(read(null, "GET_KEYS", "warehouse", "Object", "WAREHOUSE"), "key"));
        refused(null, "GET_KEYS", "vendor", "Object", "VENDOR");

        // Custom fields are read at a nested path; a customer with an empty value still yields an
        // entry, and an unknown key is refused.
        String custom = "customer/customfields/customfield";
        assertEquals(List.of("West", "Dana Reyes"), values(read(null, "GET_CUSTOM_FIELDS", custom, "Object", "CUSTOMER", "key", "C100"),
                "customfieldvalue"));
        assertEquals(List.of("East", ""), values(read(null, "GET_CUSTOM_FIELDS", custom, "Object", "CUSTOMER", "key", "C200"),
                "customfieldvalue"));
        refused(null, "GET_CUSTOM_FIELDS", custom, "Object", "CUSTOMER", "key", "C999");

        // One array is reused between calls by changing its key slot, index 3.
        String[] dimension = { "Dimension", "DEPARTMENT", "Key", "D10" };
        assertEquals(List.of("L1"), values(read(null, "GET_DIMENSION_RESTRICTED_DATA", "RestrictedData", dimension), "value"));
        dimension[3] = "D20";
        assertEquals(List.of("L2", "L3"), values(read(null, "GET_DIMENSION_RESTRICTED_DATA", "RestrictedData", dimension), "value"));
        dimension[3] = "D99";
        refused(null, "GET_DIMENSION_RESTRICTED_DATA", "RestrictedData", dimension);

        // These tables are plain SELECTs whose rows sit under their own element names, and the row
        // fields keep the gateway's case and dots, as in related.relationship_id.
        assertEquals(List.of("DEPARTMENT", "LOCATION", "FUND"), values(read(select("Dimensions", null), "SELECT", "dimension"), "objectName"));
        assertEquals(List.of("DEPT_LOC", "FUND_DEPT"), values(read(select("DimensionRelationships", null), "SELECT",
                "dimensionrelationship"), "related.relationship_id"));
        assertEquals(List.of("GL", "AR", "PO"), values(read(select("Subscriptions", null), "SELECT", "subscription"), "application"));
        // FinancialSetup is the one table that read runs with a non-legacy session.
        assertEquals(List.of("USD"), values(read(select("FinancialSetup", null), "SELECT", "financialSetup"), "baseCurrency"));

        // PODocumentApproval takes the document id from the WHERE, and an unknown id is refused.
        assertEquals(List.of("Dana Reyes"), values(read(select("PODocumentApproval", cmp("Document_docid", ComparisonOperator.EQUAL,
                "PO-1001")), "SELECT", "podocumentapproval"), "APPROVER"));
        assertEquals(List.of("approved", "declined"), values(read(select("PODocumentApproval", cmp("Document_docid",
                ComparisonOperator.EQUAL, "PO-1002")), "SELECT", "podocumentapproval"), "APPROVALSTATUS"));
        refused(select("PODocumentApproval", cmp("Document_docid", ComparisonOperator.EQUAL, "PO-9")), "SELECT", "podocumentapproval");

        QueryInfo attachments = select("Attachments", null);
        // DESCRIBECUSTOMREPORT lists a report's columns by ReportName, and an unknown name is
        // refused.
        assertEquals(List.of("CUSTOMERID", "POSTED", "AMOUNT"), values(read(attachments, "DESCRIBECUSTOMREPORT", "reportcolumn",
                "ReportName", "Aging"), "name"));
        assertEquals(List.of("VENDORID", "SPEND"), values(read(attachments, "DESCRIBECUSTOMREPORT", "reportcolumn",
                "ReportName", "Vendor spend"), "name"));
        refused(attachments, "DESCRIBECUSTOMREPORT", "reportcolumn", "ReportName", "Nope");
        // a report id for a date range, then its rows through readMore
        Record pseudo = new Record();
        // Posted is set up as a date pseudo column with internal name POSTED, replacing the loaded
        // columns, so that its WHERE bounds can be read as the report's date range.
        pseudo.put("ispseudocolumn", "true");
        pseudo.put("other:internalname", "POSTED");
        RequestContext report = context(session(true), "ReportName", "Aging");
        IntacctRequestBuilder dated = builder(report, select("Attachments", and(cmp("Posted", ComparisonOperator.BIGGER_EQUAL, "2024-03-01"),
                cmp("Posted", ComparisonOperator.SMALLER_EQUAL, "2024-03-31"))));
        dated.columns.setColumns(new Column[] { new Column("Posted", "date", 0, pseudo) });
        String xml = dated.buildRequest("GETCUSTOMREPORTID");
        // Dates are rewritten from year-first form to month/day/year, and the check includes the
        // CRLF and tabs, so the builder's layout is part of what is tested.
        assertTrue(xml.contains("<FROM_DATE>03/01/2024</FROM_DATE>\r\n\t\t\t<TO_DATE>03/31/2024</TO_DATE>"), xml);
        String reportId = run(dated, report, xml, "reportstatus")[0].get("reportId");
        Record[] rows = read(null, "QUERYCUSTOMREPORT", "reportrow", "ReportName", "Aging", "ReportID", reportId);
        assertEquals(List.of("100.00", "400.00"), values(rows, "AMOUNT"));
        // With no date bounds in the WHERE, an id is still issued for the named report.
        reportId = read(attachments, "GETCUSTOMREPORTID", "reportstatus", "ReportName", "Vendor spend")[0].get("reportId");
        assertEquals(List.of("V1", "V2"), values(read(null, "QUERYCUSTOMREPORT", "reportrow", "ReportName", "Vendor spend",
                "ReportID", reportId), "VENDORID"));
        IntacctRequestBuilder openStart = builder(context(session(true), "ReportName", "Aging"), select("Attachments",
                cmp("Posted", ComparisonOperator.SMALLER_EQUAL, "2024-03-31")));
        openStart.columns.setColumns(new Column[] { new Column("Posted", "date", 0, pseudo) });
        // With only an upper bound given, the start date is filled with a fixed earliest value.
        assertEquals("01/01/0001", text(parse(openStart.buildRequest("GETCUSTOMREPORTID")), "FROM_DATE"));
        // Bounds written value first are flipped: a value less than or equal to Posted sets the
        // start, and a value greater than or equal to it sets the end.
        IntacctRequestBuilder reversed = builder(context(session(true), "ReportName", "Aging"), select("Attachments", and(
                new ComparisonExpression(val("2024-03-01"), ComparisonOperator.SMALLER_EQUAL, col("Posted")),
                new ComparisonExpression(val("2024-04-30"), ComparisonOperator.BIGGER_EQUAL, col("Posted")))));
        reversed.columns.setColumns(new Column[] { new Column("Posted", "date", 0, pseudo) });
        xml = reversed.buildRequest("GETCUSTOMREPORTID");
        assertEquals(List.of("03/01/2024", "04/30/2024"), List.of(text(parse(xml), "FROM_DATE"), text(parse(xml), "TO_DATE")));
        SchemaException e = assertThrows(SchemaException.class, () -> builder(context(session(true)), null)
                .buildRequest("DESCRIBECUSTOMREPORT"));
        // Without ReportName the request fails in buildRequest with exactly this message.
        assertEquals("Please specify the ReportName parameter.", e.getMessage());

        // attachments: the supdoc list, and delete_supdoc by its key
        assertEquals(List.of("INV-1001", "PO-1001"), values(read(attachments, "SELECT", "supdoc", "EntityName", "supdoc"), "supdocid"));
        // Deleting a known supdoc succeeds and an unknown key throws; afterwards only the other
        // document is still listed.
        for (String key : new String[] { "PO-1001", "NOPE" }) {
            RequestContext delete = context(session(true));
            IntacctRequestBuilder builder = builder(delete, new QueryInfo(Operation.DELETE, new Statement("supdoc", list(),
                    cmp("Supdocid", ComparisonOperator.EQUAL, key))));
            if (key.equals("NOPE")) {
                assertThrows(SchemaException.class, () -> run(builder, delete, builder.buildRequest("DELETE", "supdoc"), "supdoc"));
            } else {
                run(builder, delete, builder.buildRequest("DELETE", "supdoc"), "supdoc");
            }
        }
        assertEquals(List.of("INV-1001"), values(read(attachments, "SELECT", "supdoc", "EntityName", "supdoc"), "supdocid"));
    }

    @Test
    void itemListsHoldTheLinesOfOneHeader() throws Exception {
        // The item list for header key 1 of GLBATCH has a GLENTRY_ItemList root with one GLENTRY
        // per line, and its field tags are upper case.
        Document lines = parse(builder(context(session(false)), null).buildItemList("1", "GLBATCH"));
        assertEquals("GLENTRY_ItemList", lines.getDocumentElement().getTagName());
        assertEquals(2, lines.getElementsByTagName("GLENTRY").getLength());
        assertEquals("6000", text(lines, "ACCOUNTNO"));

        // filtered and subtotal lists in the new API, member lists in legacy mode: both forms of the parent-key filter
        QueryInfo header = select("GLBATCH", null);
        // The filtered list uses lower-case field tags, and its ampersand memo comes back as plain
        // text after parsing.
        Document filtered = parse(builder(context(session(false)), header).buildFilteredItemList("2", "GLBATCH"));
        assertEquals(2, filtered.getElementsByTagName("GLENTRY").getLength());
        assertEquals("6100", text(filtered, "accountno"));
        assertEquals("Gas & power", text(filtered, "memo"));

        Record group = new Record();
        group.put("MEMBERTYPE", "Accounts");
        // With member type Accounts the lines come as ACCTRANGE elements under ACCTRANGE_ItemList.
        Document members = parse(builder(context(session(true)), header).buildMemberItemList("5", "GLACCTGRP", group));
        assertEquals("ACCTRANGE_ItemList", members.getDocumentElement().getTagName());
        assertEquals(2, members.getElementsByTagName("ACCTRANGE").getLength());

        Document subtotals = parse(builder(context(session(false)), header).buildSubtotalItemList("7", "SODOCUMENT"));
        // The subtotal element keeps its mixed-case tag, Sodocumentsubtotals.
        assertEquals(1, subtotals.getElementsByTagName("Sodocumentsubtotals").getLength());
        assertEquals("Tax & duty", text(subtotals, "DESCRIPTION"));
    }

    @Test
    void writesNeedTheirOwnSenderAndAccountBalancesNeedAPeriod() throws Exception {
        // With SenderID and SenderPassword cleared, a write fails with the own-sender message, and
        // a read fails with a message naming both settings.
        Session noSender = session(true, "SenderID", null, "SenderPassword", null);
        IntacctRequestBuilder write = builder(context(noSender), new QueryInfo(Operation.INSERT,
                new Statement("Warehouse", list(new ColumnExpression("Warehouseid", val("WH9"))), null)));
        SchemaException e = assertThrows(SchemaException.class, () -> write.buildRequest("INSERT", "warehouse"));
        assertTrue(e.getMessage().startsWith("You must supply your own Web Services sender id"), e.getMessage());
        IntacctRequestBuilder read = builder(context(noSender), select("Warehouse", null));
        e = assertThrows(SchemaException.class, () -> read.buildRequest("SELECT", "warehouse", "", 10));
        assertTrue(e.getMessage().contains("SenderID and SenderPassword"), e.getMessage());

        IntacctRequestBuilder balance = builder(context(session(true)), select("Glaccountbalance",
                cmp("Glaccountno", ComparisonOperator.EQUAL, "1000")));
        // A Glaccountbalance query without a Period is rejected in buildRequest, even when it
        // filters on the account.
        e = assertThrows(SchemaException.class, () -> balance.buildRequest("SELECT", "glaccountbalance", "", 10));
        assertTrue(e.getMessage().startsWith("Queries to Glaccountbalance must include a Period."), e.getMessage());
    }
}
