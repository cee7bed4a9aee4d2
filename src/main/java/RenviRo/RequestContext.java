/*
 * Carries one request's parameters and its output row, plus a table of named attributes that child
 * contexts share. execute builds such a child around the params it is given, so the metadata
 * client reads those params while still seeing the same connection, query and functions. It then
 * sets up a parser over the mapper's record path, sends, drains the decoder, checks for a refusal
 * and maps the records.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One request's parameters, the attributes it shares with the requests it runs (the
 * "connection", the "query" and the like), and the output row being built.
 */
public class RequestContext {
    private final Record parameters;
    /**
     * A child context uses this very table, so setAttribute through either one is seen by both;
     * Hashtable accepts no null names or values and throws NullPointerException on them.
     */
    private final Hashtable<String, Object> attributes;
    /**
     * Each context, a child too, has its own output row.
     */
    private final Record output = new Record();

    public RequestContext(Connection connection, Record parameters) {
        this.parameters = parameters;
        this.attributes = new Hashtable<>();
        attributes.put("connection", connection);
    }

    private RequestContext(RequestContext parent, Record parameters) {
        this.parameters = parameters;
        this.attributes = parent.attributes;
    }

    public Record createRecord() {
        return new Record();
    }

    public Record getParameters() {
        return parameters;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * The query this request runs (the "query" attribute).
     */
    public QueryInfo current() {
        // Null when no query attribute was set; a value of another type fails the cast.
        return (QueryInfo) getAttribute("query");
    }

    /**
     * The operation being run (the "Operation" parameter), as a literal.
     */
    public Literal getCommand() {
        return new Literal(DataType.STRING, getParameter("Operation"));
    }

    /**
     * The functions the server can evaluate (the "functions" attribute), or null when there is no
     * such map; the same lookup serves every statement.
     */
    public FunctionLookup getFunctionLookup(Statement statement) {
        // The statement argument is not read.
        return (FunctionLookup) getAttribute("functions");
    }

    public void setOutput(String name, String value) {
        output.put(name, value);
    }

    public Record getOutput() {
        return output;
    }

    public void clearOutput() {
        output.remove("*");
    }

    /**
     * Posts params' "data" to the gateway and returns the records of the answer that the mapper
     * reads (for a RecordMapper, those at params' "tablename"). A refusal from the gateway is a
     * SchemaException.
     */
    public Record[] execute(RecordMapper mapper, Record params) throws SchemaException {
        IntacctMetadataClient client = new IntacctMetadataClient();
        client.context = new RequestContext(this, params);
        // Configured before the parser is made, since the parser reads the same child context.
        client.configureRequest();
        client.xmlParser = new XmlDocument(client.context);
        client.xmlParser.setTrimValues(true);
        client.xmlParser.mapPaths(new Hashtable<String, String>(), mapper.getRecordPath(params), true);
        client.enqueue(client);
        client.requestQueue.send();
        // Runs after send, so all response bytes have arrived, and before finish, so the parser
        // has all its input before the records are read.
        client.flushDecoder();
        client.xmlParser.finish();
        // The refusal check comes before mapping, so a refused request raises instead of mapping
        // rows.
        checkResponse(client, client.xmlParser.getRecords());
        return mapper.map(client, client.xmlParser.getRecords());
    }

    /**
     * Raises the gateway's refusal of the request as a SchemaException.
     */
    protected void checkResponse(IntacctMetadataClient client, ArrayList<Record> rows) throws SchemaException {
        // Protected and not final, so a subclass can replace this check.
        client.parseBuffered();
    }
}
