package RenviRo;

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

    private static Record[] run(RequestContext context, IntacctRequestBuilder builder, String request, String tablename)
            throws SchemaException {
        Record params = context.createRecord();
        StringUtils.copyValues(builder.requestParams, params, false);
        params.put("data", request);
        params.put("tablename", tablename);
        return context.execute(new RecordMapper(), params);
    }
}
