package RenviRo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A short tour of the library: java -cp target/classes RenviRo.Example
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // connection property catalogue
        String[] properties = IntacctConnectionProperties.instance.getProperties();
        System.out.println("properties: " + properties.length / 19 + ", first: " + properties[0]);

        // built-in schema catalogue
        System.out.println("schemas: " + String.join(", ", SchemaCatalog.getDefault().getSchemaNames()));

        // expression tokens
        ExpressionTokenizer tokenizer = new ExpressionTokenizer("a >= 10 && name == 'x'", 1);
        StringBuilder tokens = new StringBuilder();
        while (tokenizer.hasMore()) {
            tokens.append('[').append(tokenizer.nextToken()).append(']');
        }
        System.out.println("tokens: " + tokens);

        // MLLP receive: one connection on a loopback port, a client sending one framed HL7 message
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread client = new Thread(() -> {
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                    socket.getOutputStream().write("\u000bMSH|^~\\&|LAB|A|EHR|B|202401010000||ORU^R01|1|P|2.5\u001c\r"
                            .getBytes(StandardCharsets.UTF_8));
                    byte[] answer = socket.getInputStream().readNBytes(4);
                    System.out.println("mllp answer: " + ByteUtils.toHex(answer));
                } catch (Exception e) {
                    System.out.println("mllp client: " + e);
                }
            });
            client.start();
            new MllpV2Receiver(new PrintingReceiverContext(), server.accept(), null, "example").run();
            client.join();
        }

        // string cipher
        String encrypted = Aes256Cipher.fromKeyMaterial("example key").encrypt("hello");
        System.out.println("cipher: " + encrypted + " -> " + Aes256Cipher.fromKeyMaterial("example key").decrypt(encrypted));

        // Sage Intacct, here the stand-in gateway of stubs/ with the settings of its seed file
        String url = System.getenv("INTACCT_GATEWAY_URL");
        Session session = new Session(Map.of("URL", url != null ? url : "http://127.0.0.1:8099/ia/xml/xmlgw.phtml",
                "User", "tester", "CompanyID", "TestCo", "Password", "user-secret", "SenderID", "testsender",
                "SenderPassword", "sender-secret"));

        // list tables
        RequestContext context = new RequestContext(session, new Record());
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.configure(context);
        StringBuilder tables = new StringBuilder();
        for (Record type : run(context, builder, builder.buildRequest("LIST_TABLES"), "type")) {
            tables.append(type.get("typename")).append(' ');
        }
        System.out.println("tables: " + tables);

        // table columns, then a query: SELECT * FROM Customer WHERE Status = 'active' AND Totaldue > 100
        System.out.println("columns of Customer: " + RecordUtils.loadColumns(context, "Customer").getCount());
        FieldList<Field> all = new FieldList<>();
        all.add(new StarExpression());
        Criteria where = new CompoundExpression(
                new ComparisonExpression(new ColumnExpression("Status"), ComparisonOperator.EQUAL,
                        new ValueExpression(new Literal(DataType.STRING, "active"))),
                LogicalOperator.And,
                new ComparisonExpression(new ColumnExpression("Totaldue"), ComparisonOperator.BIGGER,
                        new ValueExpression(new Literal(DataType.INTEGER, 100))));
        context = new RequestContext(session, new Record());
        context.setAttribute("query", new QueryInfo(Operation.SELECT,
                new SelectQuery("Customer", all, where, new FieldList<>(), -1)));
        builder = new IntacctRequestBuilder();
        builder.configure(context);
        for (Record row : run(context, builder, builder.buildRequest("SELECT", "customer", "", 100), "customer")) {
            System.out.println("customer: " + row.get("CUSTOMERID") + " " + row.get("NAME") + " " + row.get("TOTALDUE"));
        }
    }

    /** A receiving application that prints what the receiver hands it; MLLP version 2 characters. */
    static class PrintingReceiverContext implements ReceiverContext {
        public byte getStartChar() { return 0x0B; }
        public byte getEndChar() { return 0x1C; }
        public byte getEolChar() { return 0x0D; }
        public byte getPositiveAckChar() { return 0x06; }
        public byte getNegativeAckChar() { return 0x15; }
        public boolean isV2() { return true; }
        public int getTimeout() { return 30; }
        public void logDebug(String sessionId, String message) { }
        public void logInfo(String sessionId, String message) { System.out.println("mllp: " + message); }
        public void logWarning(String sessionId, int code, String message) { System.out.println("mllp warning " + code + ": " + message); }
        public void onStartOfData(String sessionId) { System.out.println("mllp: start of data"); }
        public void onData(String sessionId, long bytesReceived, byte[] segment) {
            System.out.println("mllp data: " + new String(segment, StandardCharsets.UTF_8));
        }
        public void onEndOfBlock(String sessionId) { System.out.println("mllp: end of block"); }
        public void commit(String sessionId, boolean[] success) { System.out.println("mllp commit: " + success[0]); }
        public void recordAck(String sessionId, boolean positive) { System.out.println("mllp ack: " + positive); }
    }

    /** Posts a request built by the builder, with its parameters, and reads the rows at tablename. */
    static Record[] run(RequestContext context, IntacctRequestBuilder builder, String request, String tablename)
            throws SchemaException {
        Record params = context.createRecord();
        StringUtils.copyValues(builder.requestParams, params, false);
        params.put("data", request);
        params.put("tablename", tablename);
        return context.execute(new RecordMapper(), params);
    }
}
