/*
 * Exercises batch writes end to end. Rows are staged in the session's executor, and the builder's
 * executeBatch sends them in groups. applyResults then writes Success, Recordno or error fields
 * back onto the staged rows, which the tests check together with follow-up SELECTs.
 * CountingContext sits between the builder and the real posting context and counts a marker string
 * in each request's data, showing how the rows were grouped. The tests cover 100-row chunks,
 * refusals of single rows, deletes by name, and GL batch lines being merged or appended.
 */
package RenviRo;

import static RenviRo.Queries.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class BatchWriteTest {
    /** An ApiContext that counts the objects of each request it posts. */
    static class CountingContext extends ApiContext {
        /**
         * One count per posted request, in posting order.
         */
        final List<Integer> objectsPerRequest = new ArrayList<>();
        /**
         * The operationdeletekeys parameter of each request, as posted.
         */
        final List<String> deleteKeys = new ArrayList<>();
        /**
         * The marker whose occurrences in the data are counted: an opening tag per object, or the
         * comma between delete keys.
         */
        private final String element;

        CountingContext(Connection connection, String element) {
            super(connection, new Record());
            this.element = element;
        }

        @Override
        public Record[] execute(RecordMapper mapper, Record params) throws SchemaException {
            String data = params.get("data");
            // Splitting with limit -1 gives one more part than there are markers, so 100
            // <Customer> tags give 101 parts and a count of 100.
            objectsPerRequest.add(data.split(element, -1).length - 1);
            deleteKeys.add(params.get("operationdeletekeys"));
            // The count is taken before the real post, so a request is counted even if posting it
            // fails.
            return super.execute(mapper, params);
        }
    }

    private static Record row(String... values) {
        Record row = new Record();
        // Arguments are name, value pairs; an odd count makes values[i + 1] run past the end and
        // throw.
        for (int i = 0; i < values.length; i += 2) {
            row.put(values[i], values[i + 1]);
        }
        return row;
    }

    /** Stages the rows under the table and runs the statement's batch; returns the staged rows. */
    private static List<Record> batch(Session session, CountingContext context, Operation operation, String table,
            List<Record> rows, String... columns) throws Exception {
        // The executor's own row list is cleared and refilled in place, and the tests read results
        // from this same list after applyResults.
        List<Record> staged = session.getExecutor().getRows(table);
        staged.clear();
        staged.addAll(rows);
        FieldList<Field> fields = new FieldList<>();
        for (String column : columns) {
            // Each column becomes a bare ColumnExpression, and the statement has no criteria.
            fields.add(new ColumnExpression(column));
        }
        IntacctRequestBuilder builder = builder(context, new QueryInfo(operation, new Statement(table, fields, null)));
        // executeBatch must report true before the results are applied.
        assertTrue(builder.executeBatch());
        builder.applyResults(builder.results);
        return staged;
    }

    private static List<String> customers(Session session, Criteria where) throws Exception {
        RequestContext context = context(session);
        IntacctRequestBuilder builder = builder(context, select("Customer", where));
        // Runs a SELECT on customer and returns the CUSTOMERID of each match, in response order.
        return values(run(builder, context, builder.buildRequest("SELECT", "customer", "", 1000), "customer"), "CUSTOMERID");
    }

    @Test
    void insertUpdateAndDeleteInBatchesOfAHundred() throws Exception {
        Session session = session(false);
        List<Record> rows = new ArrayList<>();
        // Customer ids are zero-padded to three digits, B000 to B249.
        for (int i = 0; i < 250; i++) {
            rows.add(row("Customerid", String.format("B%03d", i), "Name", "Batch " + i, "Status", "active"));
        }
        CountingContext insert = new CountingContext(session, "<Customer>");
        List<String> keys = new ArrayList<>();
        for (Record row : batch(session, insert, Operation.INSERT, "Customer", rows, "Customerid", "Name", "Status")) {
            assertEquals("True", row.get("Success"));
            keys.add(row.get("Recordno"));
        }
        // The 250 rows go out as 100, 100 and 50.
        assertEquals(List.of(100, 100, 50), insert.objectsPerRequest);
        assertEquals(250, customers(session, cmp("Name", ComparisonOperator.LIKE, "Batch %")).size());

        List<Record> renames = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Only the first five inserted keys are renamed: Recordno picks the row and Name is
            // the one changed column.
            renames.add(row("Recordno", keys.get(i), "Name", "Renamed " + i));
        }
        batch(session, new CountingContext(session, "<Customer>"), Operation.UPDATE, "Customer", renames, "Recordno", "Name");
        // The renamed customers keep their ids, so the update by key left Customerid alone.
        assertEquals(List.of("B000", "B001", "B002", "B003", "B004"),
                customers(session, cmp("Name", ComparisonOperator.LIKE, "Renamed %")));

        List<Record> deletes = new ArrayList<>();
        // Keys 100 to 249, 150 deletes in all, go out as one request of 100 keys and one of 50.
        for (int i = 100; i < 250; i++) {
            deletes.add(row("Recordno", keys.get(i)));
        }
        CountingContext delete = new CountingContext(session, ",");
        List<Record> deleted = batch(session, delete, Operation.DELETE, "Customer", deletes, "Recordno");
        assertEquals(List.of(99, 49), delete.objectsPerRequest); // commas between 100 and 50 keys
        // Index 149 is the last staged delete, sent in the second request.
        assertEquals("True", deleted.get(149).get("Success"));
        // B000 to B099 remain.
        assertEquals(100, customers(session, cmp("Customerid", ComparisonOperator.LIKE, "B%")).size());
    }

    @Test
    void aRefusedRowGetsTheGatewayErrorAndTheOthersSucceed() throws Exception {
        Session session = session(false);
        // C100 already exists, so only the middle row clashes.
        List<Record> rows = List.of(row("Customerid", "R1", "Name", "Refused one"), row("Customerid", "C100", "Name", "Twin"),
                row("Customerid", "R3", "Name", "Refused three"));
        List<Record> staged = batch(session, new CountingContext(session, "<Customer>"), Operation.INSERT, "Customer",
                new ArrayList<>(rows), "Customerid", "Name");
        // A refusal marks only its own row; the rows before and after it in the same request still
        // succeed.
        assertEquals(List.of("True", "False", "True"), values(staged.toArray(new Record[0]), "Success"));
        assertEquals("GW0006", staged.get(1).get("ErrorStatusCode"));
        assertEquals("Duplicate key. Another CUSTOMER already has CUSTOMERID C100.", staged.get(1).get("ErrorMessage"));
        // The refused row keeps its staged values beside the error fields.
        assertEquals("C100", staged.get(1).get("Customerid"));
        assertEquals(List.of("R1", "R3"), customers(session, cmp("Name", ComparisonOperator.LIKE, "Refused%")));
    }

    @Test
    void arTermsAreDeletedByName() throws Exception {
        Session session = session(false);
        // "<delete_arterm " is counted instead of a comma, because each term goes out in its own
        // request, keyed by name.
        CountingContext context = new CountingContext(session, "<delete_arterm ");
        List<Record> staged = batch(session, context, Operation.DELETE, "ARTerm",
                new ArrayList<>(List.of(row("Name", "Net 90"), row("Name", "Net 45"))), "Name");
        assertEquals(List.of(1, 1), context.objectsPerRequest);
        assertEquals(List.of("Net 90", "Net 45"), context.deleteKeys);
        // Net 90 is deleted and Net 45 is refused with GW0005, the same code these tests see for
        // an unknown GL batch key.
        assertEquals(List.of("True", "False"), values(staged.toArray(new Record[0]), "Success"));
        assertEquals("GW0005", staged.get(1).get("ErrorStatusCode"));
    }

    @Test
    void glBatchLinesAreReadBackAndMergedIntoTheItemAggregate() throws Exception {
        Session session = session(false);
        String newLine = "<GLENTRY><ACCOUNTNO>7000</ACCOUNTNO><TR_TYPE>1</TR_TYPE><AMOUNT>10.00</AMOUNT></GLENTRY>";
        // The row names Recordno 1 alongside one new 7000 line.
        List<Record> staged = batch(session, new CountingContext(session, "<GLBATCH>"), Operation.INSERT, "GLBatch",
                new ArrayList<>(List.of(row("ItemAggregate", newLine, "Recordno", "1", "Journal", "GJ",
                        "Batch_date", "2024-03-31", "Batch_title", "Copy of January"))),
                "ItemAggregate", "Recordno", "Journal", "Batch_date", "Batch_title");
        assertEquals("True", staged.get(0).get("Success"));
        RequestContext context = context(session);
        IntacctRequestBuilder builder = builder(context, null);
        // Lines are read back for the Recordno that applyResults wrote onto the staged row.
        String lines = builder.buildItemList(staged.get(0).get("Recordno"), "GLBATCH");
        // Three GLENTRY lines are expected, the new 7000 one among them, so the inserted batch
        // holds more than the single line that was staged.
        assertEquals(3, lines.split("<GLENTRY>", -1).length - 1, lines);
        assertTrue(lines.contains("<ACCOUNTNO>6000</ACCOUNTNO>") && lines.contains("<ACCOUNTNO>7000</ACCOUNTNO>"), lines);
    }

    private static String line(String account, String type, String amount) {
        // Builds one GLENTRY with the same element order as the hand-written line above.
        return "<GLENTRY><ACCOUNTNO>" + account + "</ACCOUNTNO><TR_TYPE>" + type + "</TR_TYPE><AMOUNT>" + amount + "</AMOUNT></GLENTRY>";
    }

    private static List<String> accounts(Session session, String recordNo) throws Exception {
        String lines = builder(context(session), null).buildItemList(recordNo, "GLBATCH");
        List<String> accounts = new ArrayList<>();
        // Text before the first <ACCOUNTNO> has no closing tag and is skipped; every other part
        // starts with one account number.
        for (String part : lines.split("<ACCOUNTNO>")) {
            if (part.contains("</ACCOUNTNO>")) {
                accounts.add(part.substring(0, part.indexOf("</ACCOUNTNO>")));
            }
        }
        return accounts;
    }

    /** Stages new GL batches of two lines each, without a RECORDNO, and inserts them; returns the staged rows. */
    private static List<Record> newGlBatches(Session session, String... titles) throws Exception {
        List<Record> rows = new ArrayList<>();
        for (String title : titles) {
            // Each batch gets a 6000 line of type 1 and a 2000 line of type -1 for the same
            // amount. The rows carry no Recordno, so each row creates a new batch.
            rows.add(row("ItemAggregate", line("6000", "1", "20.00") + line("2000", "-1", "20.00"), "Journal", "GJ",
                    "Batch_date", "2024-04-30", "Batch_title", title));
        }
        return batch(session, new CountingContext(session, "<GLBATCH>"), Operation.INSERT, "GLBatch", rows,
                "ItemAggregate", "Journal", "Batch_date", "Batch_title");
    }

    @Test
    void newGlBatchesAreCreatedWithTheirLines() throws Exception {
        Session session = session(false);
        List<Record> staged = newGlBatches(session, "April accruals", "April payroll");
        for (Record row : staged) {
            assertEquals("True", row.get("Success"), row.get("ErrorMessage"));
            assertEquals(List.of("6000", "2000"), accounts(session, row.get("Recordno")));
        }
        // Two inserts in one batch must get different record numbers.
        assertTrue(!staged.get(0).get("Recordno").equals(staged.get(1).get("Recordno")));
    }

    @Test
    void glBatchUpdatesMergeTheirNewLinesAndAnUnknownKeyIsRefused() throws Exception {
        Session session = session(false);
        List<String> keys = values(newGlBatches(session, "May accruals", "May payroll").toArray(new Record[0]), "Recordno");
        List<Record> updates = new ArrayList<>();
        // the new lines come after the key and are merged with the existing ones
        for (String key : keys) {
            updates.add(row("Recordno", key, "ItemAggregate", line("7000", "1", "5.00"), "Batch_title", "Revised " + key));
        }
        // 999 names no batch, and key 1 is only retitled, with no ItemAggregate value.
        updates.add(row("Recordno", "999", "ItemAggregate", line("7000", "1", "5.00"), "Batch_title", "Nobody"));
        updates.add(row("Recordno", "1", "Batch_title", "Retitled, no new lines"));
        List<Record> staged = batch(session, new CountingContext(session, "<GLBATCH>"), Operation.UPDATE, "GLBatch", updates,
                "Recordno", "ItemAggregate", "Batch_title");
        // Only the unknown key fails; the retitle without lines still succeeds.
        assertEquals(List.of("True", "True", "False", "True"), values(staged.toArray(new Record[0]), "Success"));
        assertEquals("GW0005", staged.get(2).get("ErrorStatusCode"));
        assertEquals("Record not found. No GLBATCH has the key given.", staged.get(2).get("ErrorMessage"));
        for (String key : keys) {
            // The new lines follow the existing ones instead of replacing them.
            assertEquals(List.of("6000", "2000", "7000"), accounts(session, key));
        }
        RequestContext context = context(session);
        IntacctRequestBuilder select = builder(context, select("GLBatch", cmp("Batch_title", ComparisonOperator.LIKE, "Revised %")));
        // Exactly the two revised batches match, listed in the order of their keys.
        assertEquals(List.of("Revised " + keys.get(0), "Revised " + keys.get(1)),
                values(run(select, context, select.buildRequest("SELECT", "glbatch", "", 10), "glbatch"), "BATCH_TITLE"));
    }

    /** State is not a create_gltransaction field: it is left out, and the mapped ones are sent. */
    @Test
    void legacyGlBatchInsertIsAGlTransaction() throws Exception {
        // true builds the legacy session, whose GLBatch insert must go out as
        // create_gltransaction.
        Session session = session(true);
        RequestContext insert = context(session);
        IntacctRequestBuilder builder = builder(insert, new QueryInfo(Operation.INSERT, new Statement("GLBatch",
                list(new ColumnExpression("Journalid", val("GJ")), new ColumnExpression("Whencreated", val("2024-06-30")),
                        new ColumnExpression("Description", val("June legacy")), new ColumnExpression("State", val("Draft")),
                        new ColumnExpression("ItemAggregate", val(line("6100", "1", "42.00") + line("2000", "-1", "42.00")))), null)));
        String xml = builder.buildRequest("INSERT", "glbatch");
        assertTrue(xml.contains("<create_gltransaction>"), xml);
        // Runs the request and takes RECORDNO from the first result row.
        String recordNo = run(builder, insert, xml, "glbatch")[0].get("RECORDNO");
        RequestContext find = context(session);
        // The key is compared as a number, parsed from the returned text.
        IntacctRequestBuilder select = builder(find, select("GLBatch", cmp("Recordno", ComparisonOperator.EQUAL, Integer.parseInt(recordNo))));
        Record[] rows = run(select, find, select.buildRequest("SELECT", "glbatch", "", 10), "glbatch");
        // Description comes back as BATCH_TITLE, and Whencreated comes back as BATCH_DATE in
        // month/day/year order.
        assertEquals(List.of("June legacy"), values(rows, "BATCH_TITLE"));
        assertEquals("06/30/2024", rows[0].get("BATCH_DATE"));
        // Lines are read through a non-legacy session's item list and keep the order in which they
        // were sent.
        assertEquals(List.of("6100", "2000"), accounts(session(false), recordNo));
    }
}
