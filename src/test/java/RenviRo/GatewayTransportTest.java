/*
 * Exercises the path from a raw XML request through RequestContext.execute to mapped Record rows
 * against the fixture gateway, and the metadata client that turns gateway field descriptions into
 * column rows. post wraps one function in the fixture envelope, postData sends any envelope with
 * the params that execute reads, and values pulls one field from every row in order. Some tests
 * run in both legacy and lookup modes. Others drive IntacctMetadataClient directly, setting its
 * context and useLegacy fields before calling buildFieldMetadata.
 */
package RenviRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

class GatewayTransportTest {
    /**
     * Always signs in with the correct user password; the refusal test calls postData with a
     * changed envelope instead.
     */
    private static Record[] post(RecordMapper mapper, String function, String tablename, boolean legacy) throws Exception {
        return postData(mapper, GatewayFixture.request(function, "user-secret"), tablename, legacy);
    }

    private static Record[] postData(RecordMapper mapper, String data, String tablename, boolean legacy) throws Exception {
        // Each call builds a new Session and context, so nothing carries between posts on the
        // client side.
        RequestContext context = new RequestContext(new Session(GatewayFixture.properties()), new Record());
        Record params = new Record();
        // data holds the whole envelope, and tablename names the rows to map, such as type for an
        // inspect of * or customer for readByQuery; uselegacy goes as the text true or false.
        params.put("data", data);
        params.put("tablename", tablename);
        params.put("contenttype", "x-intacct-xml-request");
        params.put("uselegacy", String.valueOf(legacy));
        return context.execute(mapper, params);
    }

    /**
     * Keeps the order of the records, which the list equality checks depend on.
     */
    private static List<String> values(Record[] records, String name) {
        List<String> out = new ArrayList<>();
        for (Record record : records) {
            out.add(record.get(name));
        }
        return out;
    }

    @Test
    void inspectStarListsTheGatewayObjects() throws Exception {
        // containsAll is used because the gateway may list more object types than these four.
        Record[] types = post(new RecordMapper(), "<inspect detail=\"1\"><object>*</object></inspect>", "type", true);
        assertTrue(values(types, "typename").containsAll(List.of("CUSTOMER", "WAREHOUSE", "GLBATCH", "AUDITHISTORY")));
    }

    @Test
    void inspectAndLookupBecomeColumnRows() throws Exception {
        // Legacy mode describes the object with inspect and the newer mode with lookup; both must
        // yield the same leading column rows.
        for (boolean legacy : new boolean[] { true, false }) {
            String function = legacy ? "<inspect detail=\"1\"><object>CUSTOMER</object></inspect>"
                    : "<lookup><object>CUSTOMER</object></lookup>";
            Record[] columns = post(new ColumnMapper(), function, "CUSTOMER", legacy);
            List<String> names = values(columns, "columnname");
            // Column names keep only their first letter upper case, so CUSTOMERID becomes
            // Customerid, while other:internalName keeps the gateway spelling, such as TOTALDUE.
            assertEquals(List.of("Recordno", "Customerid", "Name", "Status", "Totaldue"), names.subList(0, 5), names.toString());
            // Finds a column by name; a name that is not in the list gives index -1, and the array
            // access then throws.
            Function<String, Record> column = name -> columns[names.indexOf(name)];
            // Recordno is a key, read-only, typed long and flagged as the delete key, while
            // Customerid is also a key and is flagged as the get-deleted key.
            assertEquals("true", column.apply("Recordno").get("iskey"));
            assertEquals("long", column.apply("Recordno").get("DataTypeName"));
            assertEquals("true", column.apply("Recordno").get("isreadonly"));
            assertEquals("true", column.apply("Recordno").get("other:isDeleteKey"));
            assertEquals("true", column.apply("Customerid").get("iskey"));
            assertEquals("true", column.apply("Customerid").get("other:isGetDeleteKey"));
            assertEquals("decimal", column.apply("Totaldue").get("DataTypeName"));
            // Creditlimit lies outside the first five names, so this check relies on the lookup
            // rather than on position.
            assertEquals("decimal", column.apply("Creditlimit").get("DataTypeName"));
            assertEquals("false", column.apply("Name").get("iskey"));
            assertEquals("TOTALDUE", column.apply("Totaldue").get("other:internalName"));
            assertEquals("SageIntacct", column.apply("Name").get("BaseCatalogName"));
            if (!legacy) {
                // Checked only in lookup mode: a related field's dotted internal name becomes an
                // underscored column name, so ARTERM.NAME becomes Arterm_name.
                assertEquals("ARTERM.NAME", column.apply("Arterm_name").get("other:internalName"));
            }
        }
    }

    @Test
    void readByQueryPagesThroughReadMore() throws Exception {
        // A page size of 2 splits the three matching customers over two pages; the later readMore
        // posts use fresh sessions, so the gateway holds the paging position.
        Record[] first = post(new RecordMapper(), "<readByQuery><object>customer</object><fields>CUSTOMERID,TOTALDUE</fields>"
                + "<query>STATUS = 'active' and TOTALDUE > 100</query><pagesize>2</pagesize></readByQuery>", "customer", true);
        assertEquals(List.of("C100", "C400"), values(first, "CUSTOMERID"));
        Record[] rest = post(new RecordMapper(), "<readMore><object>customer</object></readMore>", "customer", true);
        assertEquals(List.of("C600"), values(rest, "CUSTOMERID"));
        Record[] none = post(new RecordMapper(), "<readMore><object>customer</object></readMore>", "customer", true);
        // Once the pages are used up, a further readMore gives an empty array rather than an
        // error.
        assertEquals(0, none.length);
    }

    @Test
    void refusalsBecomeSchemaExceptionsFromEveryLevel() throws Exception {
        // A wrong user password fails sign-in, and the message keeps the bracketed error number in
        // front of the description.
        SchemaException login = assertThrows(SchemaException.class, () -> postData(new RecordMapper(),
                GatewayFixture.request("<inspect><object>*</object></inspect>", "wrong"), "type", true));
        assertEquals("[GW0002] Sign-in failed. The user ID, company ID, password or session ID is not valid.", login.getMessage());

        // Only the sender password is swapped, by text replacement on the built envelope, so the
        // user sign-in stays correct.
        String badSender = GatewayFixture.request("<inspect><object>*</object></inspect>", "user-secret")
                .replace("sender-secret", "wrong");
        SchemaException sender = assertThrows(SchemaException.class, () -> postData(new RecordMapper(), badSender, "type", true));
        assertTrue(sender.getMessage().startsWith("[GW0001] Sender authentication failed."), sender.getMessage());

        // An unknown function gets its own error; a create with an unreadable date raises
        // InvalidDateException, which these assertions show is a kind of SchemaException.
        SchemaException function = assertThrows(SchemaException.class,
                () -> post(new RecordMapper(), "<consolidate/>", "consolidate", true));
        assertEquals("[GW0003] Unknown function. The function consolidate is not served here.", function.getMessage());

        SchemaException date = assertThrows(SchemaException.class, () -> post(new RecordMapper(),
                "<create><CUSTOMER><CUSTOMERID>CX</CUSTOMERID><NAME>X</NAME><WHENCREATED>soon</WHENCREATED></CUSTOMER></create>",
                "customer", true));
        assertInstanceOf(InvalidDateException.class, date);
    }

    @Test
    void companyPreferenceErrorsAreIgnored() throws Exception {
        // A failed get_companyprefs result must be swallowed: the test passes just by
        // handleResponse returning without throwing.
        IntacctMetadataClient client = new IntacctMetadataClient();
        client.handleResponse("<response><operation><result><status>failure</status><function>get_companyprefs</function>"
                + "<errormessage><error><errorno>E1</errorno><description>d</description></error></errormessage>"
                + "</result></operation></response>", new RequestContext(new Session(GatewayFixture.properties()), new Record()));
    }

    @Test
    void dataTypesMapAsTheGatewayNamesThem() {
        IntacctMetadataClient client = new IntacctMetadataClient();
        // Type names match regardless of case: number and currency map to decimal, integer to
        // long, and text and base64_encoded to string; the flag changes only date, which becomes
        // string when the flag is true.
        assertEquals(Arrays.asList("decimal", "decimal", "long", "long", "string", "string", "date", "string"),
                Arrays.asList(client.mapDataType("number", false), client.mapDataType("CURRENCY", true),
                        client.mapDataType("integer", false), client.mapDataType("integer", true),
                        client.mapDataType("text", false), client.mapDataType("base64_encoded", false),
                        client.mapDataType("date", false), client.mapDataType("date", true)));
    }

    /**
     * A minimal field description, holding just a column name and the string type, which is enough
     * for buildFieldMetadata to choose the keys.
     */
    private static Record field(String name) {
        Record field = new Record();
        field.put("ColumnName", name);
        field.put("DataType", "string");
        return field;
    }

    /**
     * Returns the internal names of the columns marked as keys, in field order; params stays
     * empty, and buildFieldMetadata gets false as its last argument.
     */
    private static List<String> keys(String table, boolean legacy, String... fieldNames) throws Exception {
        IntacctMetadataClient client = new IntacctMetadataClient();
        Record params = new Record();
        client.context = new RequestContext(new Session(GatewayFixture.properties()), params);
        client.useLegacy = legacy;
        ArrayList<Record> fields = new ArrayList<>();
        for (String name : fieldNames) {
            fields.add(field(name));
        }
        List<String> keys = new ArrayList<>();
        for (Record column : client.buildFieldMetadata(client.context, table, fields, false)) {
            if ("true".equals(column.get("iskey"))) {
                keys.add(column.get("other:internalName"));
            }
        }
        return keys;
    }

    @Test
    void keyColumnsFollowTheTableRules() throws Exception {
        // Keys depend on the table: Glaccountbalance keys on PERIOD, WAREHOUSE marks both RECORDNO
        // and NAME, Contractusage marks none, and CUSTOMER takes CUSTOMERID but not RECORDNO.
        assertEquals(List.of("PERIOD"), keys("Glaccountbalance", true, "GLACCOUNTNO", "PERIOD"));
        assertEquals(List.of("RECORDNO", "NAME"), keys("WAREHOUSE", true, "RECORDNO", "NAME", "WAREHOUSEID"));
        assertEquals(List.of(), keys("Contractusage", true, "RECORDNO", "ID"));
        assertEquals(List.of("CUSTOMERID"), keys("CUSTOMER", true, "CUSTOMERID", "RECORDNO"));
        // Field order matters for GLENTRY: a leading RECORDNO becomes the key, but with ID listed
        // first nothing does.
        assertEquals(List.of("RECORDNO"), keys("GLENTRY", true, "RECORDNO", "ID"));
        assertEquals(List.of(), keys("GLENTRY", true, "ID", "RECORDNO"));
        // BIN keys on BINID, and an unlisted table such as NEWTHING takes ID even when it is not
        // the first field.
        assertEquals(List.of("BINID"), keys("BIN", true, "BINID", "DESCRIPTION"));
        assertEquals(List.of("ID"), keys("NEWTHING", true, "NAME", "ID"));
    }
}
