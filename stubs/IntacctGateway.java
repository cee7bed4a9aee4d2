/*
 * STAND-IN: a small working replacement for the Sage Intacct XML web-services gateway, which
 * cannot be had here. For tests and the example only.
 *
 *     java stubs/IntacctGateway.java PORT [SEED]
 *
 * Listens on 127.0.0.1:PORT (0 picks a free port; the URL is printed on the first line) and takes
 * HTTP POSTs of request XML. It checks the control sender and the login (or session id) against
 * the settings of its seed file (stubs/gateway-seed.xml unless SEED is given), keeps the seed's
 * objects in memory, changes them as requests ask, and answers these functions only: inspect,
 * lookup, readByQuery, readMore, query, read, readByName, create, update, delete, delete_arterm,
 * delete_supdoc, create_gltransaction, get_list, get, get_trialbalance, get_companyprefs, getDimensions,
 * getDimensionRelationships, getDimensionRestrictedData, get_applications, getFinancialSetup,
 * getApprovalHistory, readReport. Anything else is refused at function level. Every answer is
 * computed from its data and the request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntacctGateway {
    public static void main(String[] args) throws Exception {
        IntacctGateway gateway = new IntacctGateway(args.length > 1 ? args[1] : "stubs/gateway-seed.xml");
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", gateway::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/ia/xml/xmlgw.phtml");
    }

    /** A failure answered in the gateway's error shape. */
    static class GatewayError extends Exception {
        final String errorno;
        final String description2;

        GatewayError(String errorno, String description, String description2) {
            super(description);
            this.errorno = errorno;
            this.description2 = description2;
        }
    }

    static class FieldDef {
        String name, type, label, relatedObject, relationship;
        boolean required, readOnly, custom;
        int length;
    }

    static class ObjectDef {
        /** linesElement names a header's lines in answers; on writes legacyLinesElement names them too. */
        String name, idField, linesObject, linkField, linesElement, legacyLinesElement;
        final List<FieldDef> fields = new ArrayList<>();
        final List<Map<String, String>> rows = new ArrayList<>();
        int nextRecordNo = 1;

        FieldDef field(String name) {
            for (FieldDef f : fields) {
                if (f.name.equalsIgnoreCase(name)) {
                    return f;
                }
            }
            return null;
        }
    }

    /** Rows a readByQuery or readReport left for readMore. */
    static class Cursor {
        String object, resultId, element;
        ObjectDef def;
        List<Map<String, String>> rows;
        List<String> fields;
        int pageSize;
    }

    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, ObjectDef> objects = new LinkedHashMap<>();
    /** Custom reports: their columns are fields, their rows the report's data. */
    private final Map<String, ObjectDef> reports = new LinkedHashMap<>();
    /** Lists the seed holds by element name: dimension, dimensionrelationship, restriction, application, financialsetup. */
    private final Map<String, List<Map<String, String>>> lists = new HashMap<>();
    private final List<Map<String, String>> trialBalances = new ArrayList<>();
    private final List<Map<String, String>> companyPrefs = new ArrayList<>();
    private final Map<String, Cursor> cursors = new HashMap<>();
    private int resultIds = 0;

    IntacctGateway(String seedPath) throws Exception {
        Element seed = parse(new java.io.FileInputStream(new File(seedPath))).getDocumentElement();
        for (Element e : children(seed, null)) {
            switch (e.getTagName()) {
                case "settings":
                    for (int i = 0; i < e.getAttributes().getLength(); i++) {
                        Node a = e.getAttributes().item(i);
                        settings.put(a.getNodeName(), a.getNodeValue());
                    }
                    break;
                case "object":
                    loadObject(e, objects);
                    break;
                case "report":
                    loadObject(e, reports);
                    break;
                case "trialbalance":
                    trialBalances.add(attributes(e));
                    break;
                case "companypref":
                    companyPrefs.add(attributes(e));
                    break;
                case "dimension":
                case "dimensionrelationship":
                case "restriction":
                case "application":
                case "financialsetup":
                    lists.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(attributes(e));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown seed element " + e.getTagName());
            }
        }
    }

    private void loadObject(Element e, Map<String, ObjectDef> into) {
        ObjectDef o = new ObjectDef();
        o.name = e.getAttribute("name");
        o.idField = e.getAttribute("id");
        o.linesObject = e.getAttribute("lines");
        o.linkField = e.getAttribute("link");
        o.linesElement = e.getAttribute("linesElement");
        o.legacyLinesElement = e.getAttribute("legacyLinesElement");
        for (Element f : children(e, "field")) {
            FieldDef d = new FieldDef();
            d.name = f.getAttribute("name");
            d.type = f.getAttribute("type");
            d.label = f.hasAttribute("label") ? f.getAttribute("label") : d.name;
            d.required = Boolean.parseBoolean(f.getAttribute("required"));
            d.readOnly = Boolean.parseBoolean(f.getAttribute("readonly"));
            d.custom = Boolean.parseBoolean(f.getAttribute("custom"));
            d.length = f.hasAttribute("length") ? Integer.parseInt(f.getAttribute("length")) : 0;
            d.relatedObject = f.getAttribute("related");
            d.relationship = f.getAttribute("relationship");
            o.fields.add(d);
        }
        for (Element r : children(e, "row")) {
            Map<String, String> row = attributes(r);
            o.rows.add(row);
            o.nextRecordNo = Math.max(o.nextRecordNo, Integer.parseInt(row.getOrDefault("RECORDNO", "0")) + 1);
        }
        into.put(o.name.toUpperCase(), o);
    }

    // ---------------------------------------------------------------- HTTP and envelope

    private synchronized void handle(HttpExchange exchange) {
        String answer;
        try {
            answer = answer(exchange.getRequestBody().readAllBytes());
        } catch (Exception e) {
            answer = envelope("failure", "", error("GW0004", "The request could not be read", e.getMessage()), "");
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        } catch (Exception e) {
            exchange.close();
        }
    }

    private String answer(byte[] body) throws Exception {
        Element request = parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element control = child(request, "control");
        String senderId = text(control, "senderid");
        if (!settings.get("senderid").equals(senderId) || !settings.get("senderpassword").equals(text(control, "password"))) {
            return envelope("failure", senderId,
                    error("GW0001", "Sender authentication failed", "The sender ID or sender password is not valid"), "");
        }
        Element operation = child(request, "operation");
        Element authentication = child(operation, "authentication");
        Element login = child(authentication, "login");
        String session = text(authentication, "sessionid");
        // A session id is accepted only when it equals the seed's fixed sessionid setting; this
        // stub hands out no sessions, whereas the real gateway issues session ids through
        // getAPISession.
        boolean signedIn = login != null
                ? settings.get("userid").equals(text(login, "userid"))
                        && settings.get("companyid").equalsIgnoreCase(text(login, "companyid"))
                        && settings.get("password").equals(text(login, "password"))
                : settings.get("sessionid").equals(session);
        if (!signedIn) {
            return envelope("success", senderId, "", "<operation><authentication><status>failure</status></authentication>"
                    + error("GW0002", "Sign-in failed", "The user ID, company ID, password or session ID is not valid")
                    + "</operation>");
        }
        StringBuilder results = new StringBuilder();
        for (Element content : children(operation, "content")) {
            for (Element function : children(content, "function")) {
                for (Element call : children(function, null)) {
                    results.append(run(function.getAttribute("controlid"), call));
                }
            }
        }
        return envelope("success", senderId, "", "<operation><authentication><status>success</status><userid>"
                + settings.get("userid") + "</userid><companyid>" + settings.get("companyid")
                + "</companyid></authentication>" + results + "</operation>");
    }

    private static String envelope(String controlStatus, String senderId, String controlError, String operation) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><control><status>" + controlStatus
                + "</status><senderid>" + esc(senderId) + "</senderid><dtdversion>3.0</dtdversion></control>"
                + controlError + operation + "</response>";
    }

    private static String error(String errorno, String description, String description2) {
        return "<errormessage><error><errorno>" + esc(errorno) + "</errorno><description>" + esc(description)
                + "</description><description2>" + esc(description2) + "</description2></error></errormessage>";
    }

    private static String result(String function, String controlId, String status, String body) {
        return "<result><status>" + status + "</status><function>" + function + "</function><controlid>"
                + esc(controlId) + "</controlid>" + body + "</result>";
    }

    private String run(String controlId, Element call) {
        String name = call.getTagName();
        try {
            switch (name) {
                case "inspect":
                    return result(name, controlId, "success", inspect(call));
                case "lookup":
                    return result(name, controlId, "success", lookup(call));
                case "readByQuery":
                    return result(name, controlId, "success", readByQuery(call));
                case "readMore":
                    return result(name, controlId, "success", readMore(call));
                case "query":
                    return result(name, controlId, "success", query(call));
                case "read":
                case "readByName":
                    return result(name, controlId, "success", read(call, name.equals("readByName")));
                case "create":
                case "update":
                case "delete":
                case "delete_arterm":
                case "delete_supdoc":
                case "create_gltransaction":
                    return write(name, controlId, call);
                case "get_list":
                    return result(name, controlId, "success", getList(call));
                case "get":
                    return result(name, controlId, "success", customFields(call));
                case "getDimensions":
                    return result(name, controlId, "success", list("dimension", lists.get("dimension")));
                case "getDimensionRelationships":
                    return result(name, controlId, "success", list("dimensionrelationship", lists.get("dimensionrelationship")));
                case "getDimensionRestrictedData":
                    return result(name, controlId, "success", restrictedData(call));
                case "get_applications":
                    return result(name, controlId, "success", list("subscription", lists.get("application")));
                case "getFinancialSetup":
                    return result(name, controlId, "success", list("financialSetup", lists.get("financialsetup")));
                case "getApprovalHistory":
                    return result(name, controlId, "success", approvalHistory(call));
                case "readReport":
                    return result(name, controlId, "success", readReport(call));
                case "get_trialbalance":
                    return result(name, controlId, "success", trialBalance(call));
                case "get_companyprefs":
                    return result(name, controlId, "success", companyPrefs(call));
                default:
                    throw new GatewayError("GW0003", "Unknown function", "The function " + name + " is not served here");
            }
        } catch (GatewayError e) {
            return result(name, controlId, "failure", error(e.errorno, e.getMessage(), e.description2));
        }
    }

    // ---------------------------------------------------------------- metadata

    private ObjectDef object(String name) throws GatewayError {
        ObjectDef o = name == null ? null : objects.get(name.trim().toUpperCase());
        if (o == null) {
            throw new GatewayError("GW0005", "Object not found", "There is no object named " + name);
        }
        return o;
    }

    private String inspect(Element call) throws GatewayError {
        String name = text(call, "object") != null ? text(call, "object") : text(call, "name");
        StringBuilder out = new StringBuilder();
        if ("*".equals(name)) {
            for (ObjectDef o : objects.values()) {
                out.append("<type typename=\"").append(o.name).append("\">").append(esc(o.name)).append("</type>");
            }
            return "<data listtype=\"All\" count=\"" + objects.size() + "\">" + out + "</data>";
        }
        ObjectDef o = object(name);
        for (FieldDef f : o.fields) {
            out.append("<Field><Name>").append(f.name).append("</Name><externalDataName>").append(f.type)
                    .append("</externalDataName><isRequired>").append(f.required).append("</isRequired><isReadOnly>")
                    .append(f.readOnly).append("</isReadOnly><maxLength>").append(f.length).append("</maxLength><Description>")
                    .append(esc(f.label)).append("</Description><relatedObject>").append(f.relatedObject)
                    .append("</relatedObject><relationship>")
                    .append(f.relatedObject.isEmpty() ? "" : "Many " + o.name + " to One " + f.relatedObject)
                    .append("</relationship></Field>");
        }
        return "<data listtype=\"All\" count=\"1\"><Type Name=\"" + o.name + "\"><Fields>" + out + "</Fields></Type></data>";
    }

    private String lookup(Element call) throws GatewayError {
        ObjectDef o = object(text(call, "object"));
        StringBuilder fields = new StringBuilder();
        StringBuilder relationships = new StringBuilder();
        for (FieldDef f : o.fields) {
            fields.append("<Field><ID>").append(f.name).append("</ID><LABEL>").append(esc(f.label))
                    .append("</LABEL><DESCRIPTION>").append(esc(f.label)).append("</DESCRIPTION><REQUIRED>")
                    .append(f.required).append("</REQUIRED><READONLY>").append(f.readOnly).append("</READONLY><DATATYPE>")
                    .append(f.type.equals("string") ? "TEXT" : f.type.toUpperCase())
                    .append("</DATATYPE><ISCUSTOM>").append(f.custom).append("</ISCUSTOM></Field>");
            if (!f.relatedObject.isEmpty()) {
                relationships.append("<Relationship><OBJECTPATH>").append(f.relatedObject).append("</OBJECTPATH><OBJECTNAME>")
                        .append(f.relatedObject).append("</OBJECTNAME><RELATIONSHIPTYPE>").append(f.relationship)
                        .append("</RELATIONSHIPTYPE><RELATEDBY>").append(f.name).append("</RELATEDBY></Relationship>");
            }
        }
        return "<data listtype=\"All\" count=\"1\"><Type Name=\"" + o.name + "\"><Fields>" + fields
                + "</Fields><Relationships>" + relationships + "</Relationships></Type></data>";
    }

    // ---------------------------------------------------------------- reads

    /** The value of a field of a row; OBJ.FIELD reads the row of a related object. */
    private String value(ObjectDef o, Map<String, String> row, String field) {
        String direct = get(row, field);
        int dot = field.indexOf('.');
        if (direct != null || dot < 0 || o.field(field) != null) {
            return direct;
        }
        for (FieldDef f : o.fields) {
            if (f.relatedObject.equalsIgnoreCase(field.substring(0, dot))) {
                ObjectDef related = objects.get(f.relatedObject.toUpperCase());
                for (Map<String, String> other : related.rows) {
                    if (String.valueOf(get(other, related.idField)).equals(get(row, f.name))) {
                        return get(other, field.substring(dot + 1));
                    }
                }
            }
        }
        return null;
    }

    private List<String> fieldList(ObjectDef o, List<String> asked) throws GatewayError {
        List<String> fields = new ArrayList<>();
        if (asked.isEmpty() || asked.size() == 1 && asked.get(0).equals("*")) {
            for (FieldDef f : o.fields) {
                fields.add(f.name);
            }
            return fields;
        }
        for (String name : asked) {
            String n = name.trim();
            int dot = n.indexOf('.');
            boolean related = false;
            for (FieldDef f : o.fields) {
                related |= dot > 0 && f.relatedObject.equalsIgnoreCase(n.substring(0, dot));
            }
            if (o.field(n) == null && !related) {
                throw new GatewayError("GW0007", "Invalid field", "The object " + o.name + " has no field " + n);
            }
            fields.add(o.field(n) != null ? o.field(n).name : n.toUpperCase());
        }
        return fields;
    }

    private String rows(String element, ObjectDef o, List<Map<String, String>> rows, List<String> fields) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) {
            out.append('<').append(element).append('>');
            Map<String, String> values = new LinkedHashMap<>();
            for (String field : fields) {
                values.put(field, value(o, row, field));
            }
            out.append(fields(values));
            if (!o.linesObject.isEmpty()) {
                ObjectDef lines = objects.get(o.linesObject.toUpperCase());
                out.append('<').append(o.linesElement).append('>');
                List<Map<String, String>> own = new ArrayList<>();
                for (Map<String, String> line : lines.rows) {
                    if (line.get(o.linkField).equals(row.get("RECORDNO"))) {
                        own.add(line);
                    }
                }
                out.append(rows(lines.name.toLowerCase(), lines, own, fieldList(lines)));
                out.append("</").append(o.linesElement).append('>');
            }
            out.append("</").append(element).append('>');
        }
        return out.toString();
    }

    /** The fields as elements; A.B is field B inside element A. */
    private static String fields(Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        values.forEach((field, v) -> {
            int dot = field.indexOf('.');
            if (dot < 0) {
                out.append(tag(field, v));
            } else {
                groups.computeIfAbsent(field.substring(0, dot), k -> new LinkedHashMap<>()).put(field.substring(dot + 1), v);
            }
        });
        for (Map.Entry<String, Map<String, String>> group : groups.entrySet()) {
            out.append('<').append(group.getKey()).append('>');
            group.getValue().forEach((k, v) -> out.append(tag(k, v)));
            out.append("</").append(group.getKey()).append('>');
        }
        return out.toString();
    }

    /** Rows of a seed list, each under element. */
    private static String list(String element, List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) {
            out.append('<').append(element).append('>').append(fields(row)).append("</").append(element).append('>');
        }
        return "<data listtype=\"" + element + "\" count=\"" + rows.size() + "\">" + out + "</data>";
    }

    private List<String> fieldList(ObjectDef o) {
        List<String> fields = new ArrayList<>();
        o.fields.forEach(f -> fields.add(f.name));
        return fields;
    }

    private static String tag(String name, String value) {
        return value == null ? "<" + name + "/>" : "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String part : list == null ? new String[0] : list.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    private static int pageSize(Element call, int fallback) {
        try {
            int size = Integer.parseInt(text(call, "pagesize").trim());
            return size > 0 ? Math.min(size, 1000) : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private String readByQuery(Element call) throws GatewayError {
        ObjectDef o = object(text(call, "object"));
        List<String> fields = fieldList(o, split(text(call, "fields")));
        String query = text(call, "query");
        List<Map<String, String>> matching = new ArrayList<>();
        Expr where = query == null || query.trim().isEmpty() ? null : new SqlParser(query).parse();
        for (Map<String, String> row : o.rows) {
            if (where == null || where.test(this, o, row, false)) {
                matching.add(row);
            }
        }
        Cursor cursor = new Cursor();
        cursor.object = o.name;
        cursor.def = o;
        cursor.element = o.name.toLowerCase();
        cursor.resultId = "R" + (++resultIds);
        cursor.rows = matching;
        cursor.fields = fields;
        cursor.pageSize = pageSize(call, 100);
        return page(text(call, "object"), o, cursor);
    }

    private String page(String element, ObjectDef o, Cursor cursor) {
        int count = Math.min(cursor.pageSize, cursor.rows.size());
        List<Map<String, String>> page = new ArrayList<>(cursor.rows.subList(0, count));
        cursor.rows = new ArrayList<>(cursor.rows.subList(count, cursor.rows.size()));
        cursors.put(cursor.object, cursor);
        cursors.put(cursor.resultId, cursor);
        return "<data listtype=\"" + element + "\" count=\"" + count + "\" numremaining=\"" + cursor.rows.size()
                + "\" resultId=\"" + cursor.resultId + "\">" + rows(element, o, page, cursor.fields) + "</data>";
    }

    private String readMore(Element call) throws GatewayError {
        String key = text(call, "resultId") != null ? text(call, "resultId")
                : text(call, "reportId") != null ? text(call, "reportId").trim() : object(text(call, "object")).name;
        Cursor cursor = cursors.get(key);
        if (cursor == null || cursor.rows.isEmpty()) {
            cursors.remove(key);
            throw new GatewayError("readMore failed", "Nothing is left to read", "No earlier query has rows left for " + key);
        }
        return page(cursor.element, cursor.def, cursor);
    }

    /** get_list: the rows of an object from start, at most maxitems; the field "key" is the object's key. */
    private String getList(Element call) throws GatewayError {
        ObjectDef o = object(call.getAttribute("object"));
        List<String> asked = new ArrayList<>();
        for (Element f : children(child(call, "fields"), "field")) {
            asked.add(f.getTextContent().trim());
        }
        int start = call.getAttribute("start").isEmpty() ? 0 : Integer.parseInt(call.getAttribute("start").trim());
        int max = call.getAttribute("maxitems").isEmpty() ? o.rows.size() : Integer.parseInt(call.getAttribute("maxitems").trim());
        List<Map<String, String>> page = o.rows.subList(Math.min(start, o.rows.size()), Math.min(start + max, o.rows.size()));
        StringBuilder out = new StringBuilder();
        String element = o.name.toLowerCase();
        for (Map<String, String> row : page) {
            Map<String, String> values = new LinkedHashMap<>();
            for (String field : asked.isEmpty() ? fieldList(o) : asked) {
                values.put(field, field.equals("key") ? row.get(keyField(o)) : value(o, row, fieldList(o, List.of(field)).get(0)));
            }
            out.append('<').append(element).append('>').append(fields(values)).append("</").append(element).append('>');
        }
        return "<data listtype=\"" + element + "\" count=\"" + page.size() + "\" totalcount=\"" + o.rows.size() + "\">" + out + "</data>";
    }

    /** The field that keys an object's rows for get_list and get: its id field, or RECORDNO where it has none. */
    private static String keyField(ObjectDef o) {
        return o.idField.isEmpty() ? "RECORDNO" : o.idField;
    }

    /** The row of an object with this key. */
    private Map<String, String> row(ObjectDef o, String key) throws GatewayError {
        for (Map<String, String> row : o.rows) {
            if (key != null && key.trim().equals(row.get(keyField(o)))) {
                return row;
            }
        }
        throw new GatewayError("GW0005", "Record not found", "No " + o.name + " has the key " + key);
    }

    /** get: one record's key and the values of its object's custom fields. */
    private String customFields(Element call) throws GatewayError {
        ObjectDef o = object(call.getAttribute("object"));
        Map<String, String> row = row(o, call.getAttribute("key"));
        StringBuilder custom = new StringBuilder();
        for (FieldDef f : o.fields) {
            if (f.custom) {
                custom.append("<customfield>").append(tag("customfieldname", f.name)).append(tag("customfieldvalue", row.get(f.name)))
                        .append("</customfield>");
            }
        }
        String element = o.name.toLowerCase();
        String id = keyField(o);
        return "<data listtype=\"" + element + "\" count=\"1\"><" + element + ">" + tag(id, row.get(id)) + "<customfields>" + custom
                + "</customfields></" + element + "></data>";
    }

    /** The values of other dimensions that a dimension value restricts. */
    private String restrictedData(Element call) throws GatewayError {
        Element asked = child(call, "DimensionValue");
        String dimension = String.valueOf(text(asked, "dimension")).trim();
        String value = String.valueOf(text(asked, "value")).trim();
        if (lists.get("dimension").stream().noneMatch(d -> d.get("objectName").equalsIgnoreCase(dimension))) {
            throw new GatewayError("GW0005", "Object not found", "There is no dimension named " + dimension);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : lists.get("restriction")) {
            if (r.get("dimension").equalsIgnoreCase(dimension) && r.get("value").equals(value)) {
                found.add(Map.of("dimension", r.get("related"), "value", r.get("relatedvalue")));
            }
        }
        if (found.isEmpty()) {
            throw new GatewayError("GW0005", "Record not found", "No " + dimension + " has the value " + value);
        }
        return list("RestrictedData", found);
    }

    /** The approvals of one purchasing document. */
    private String approvalHistory(Element call) throws GatewayError {
        ObjectDef o = object("PODOCUMENTAPPROVAL");
        String docId = String.valueOf(text(call, "docid")).trim();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : o.rows) {
            if (docId.equals(row.get("DOCUMENT_DOCID"))) {
                found.add(row);
            }
        }
        if (found.isEmpty()) {
            throw new GatewayError("GW0005", "Record not found", "No purchasing document has the docid " + docId);
        }
        return "<data listtype=\"podocumentapproval\" count=\"" + found.size() + "\">"
                + rows("podocumentapproval", o, found, fieldList(o)) + "</data>";
    }

    /**
     * readReport: with returnDef true the report's columns; else its rows that match the arguments
     * (a value, or FROM_DATE and TO_DATE for a date column) wait under a new report id for readMore.
     */
    private String readReport(Element call) throws GatewayError {
        String name = String.valueOf(text(call, "report")).trim();
        ObjectDef report = reports.get(name.toUpperCase());
        if (report == null) {
            throw new GatewayError("GW0005", "Report not found", "There is no custom report named " + name);
        }
        if ("true".equals(call.getAttribute("returnDef"))) {
            List<Map<String, String>> columns = new ArrayList<>();
            for (FieldDef f : report.fields) {
                columns.add(Map.of("name", f.name, "type", f.type, "label", f.label));
            }
            return list("reportcolumn", columns);
        }
        List<Expr> conditions = new ArrayList<>();
        for (Element argument : children(child(call, "arguments"), null)) {
            String column = argument.getTagName();
            if (report.field(column) == null) {
                throw new GatewayError("GW0007", "Invalid field", "The report " + report.name + " has no column " + column);
            }
            if (child(argument, "FROM_DATE") != null) {
                conditions.add(comparison(column, ">=", List.of(text(argument, "FROM_DATE").trim())));
                conditions.add(comparison(column, "<=", List.of(String.valueOf(text(argument, "TO_DATE")).trim())));
            } else {
                conditions.add(comparison(column, "=", List.of(argument.getTextContent().trim())));
            }
        }
        Cursor cursor = new Cursor();
        cursor.object = cursor.resultId = "RPT" + (++resultIds);
        cursor.def = report;
        cursor.element = "reportrow";
        cursor.fields = fieldList(report);
        cursor.pageSize = 100;
        cursor.rows = new ArrayList<>();
        for (Map<String, String> row : report.rows) {
            if (conditions.stream().allMatch(c -> c.test(this, report, row, false))) {
                cursor.rows.add(row);
            }
        }
        cursors.put(cursor.resultId, cursor);
        return list("reportstatus", List.of(Map.of("reportId", cursor.resultId, "report", report.name,
                "count", String.valueOf(cursor.rows.size()))));
    }

    private String query(Element call) throws GatewayError {
        ObjectDef o = object(text(call, "object"));
        List<String> asked = new ArrayList<>();
        for (Element f : children(child(call, "select"), "field")) {
            asked.add(f.getTextContent().trim());
        }
        List<String> fields = fieldList(o, asked);
        Element options = child(call, "options");
        boolean caseInsensitive = options != null && "true".equalsIgnoreCase(text(options, "caseinsensitive"));
        Element filter = child(call, "filter");
        if (filter != null && children(filter, null).isEmpty() && !filter.getTextContent().trim().isEmpty()) {
            throw new GatewayError("GW0004", "Invalid filter", "The filter holds text, not conditions: " + filter.getTextContent().trim());
        }
        Expr where = filter == null || children(filter, null).isEmpty() ? null : xmlFilter(children(filter, null).get(0));
        List<Map<String, String>> matching = new ArrayList<>();
        for (Map<String, String> row : o.rows) {
            if (where == null || where.test(this, o, row, caseInsensitive)) {
                matching.add(row);
            }
        }
        Comparator<Map<String, String>> order = null;
        for (Element item : children(child(call, "orderby"), "order")) {
            String field = text(item, "field");
            Comparator<Map<String, String>> next = Comparator.comparing(row -> value(o, row, field),
                    Comparator.nullsFirst((a, b) -> compare(o, field, a, b, caseInsensitive)));
            if (child(item, "descending") != null) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            matching.sort(order);
        }
        int offset;
        try {
            offset = Math.max(0, Integer.parseInt(text(call, "offset").trim()));
        } catch (Exception e) {
            offset = 0;
        }
        int from = Math.min(offset, matching.size());
        int to = Math.min(from + pageSize(call, 100), matching.size());
        String element = o.name.toLowerCase();
        return "<data listtype=\"" + element + "\" count=\"" + (to - from) + "\" offset=\"" + from + "\" totalcount=\""
                + matching.size() + "\" numremaining=\"" + (matching.size() - to) + "\">"
                + rows(element, o, matching.subList(from, to), fields) + "</data>";
    }

    private String read(Element call, boolean byName) throws GatewayError {
        ObjectDef o = object(text(call, "object"));
        List<String> fields = fieldList(o, split(text(call, "fields")));
        List<Map<String, String>> found = new ArrayList<>();
        for (String key : split(text(call, "keys"))) {
            for (Map<String, String> row : o.rows) {
                if (key.equals(row.get(byName ? o.idField : "RECORDNO"))) {
                    found.add(row);
                }
            }
        }
        String element = text(call, "object").trim();
        return "<data listtype=\"" + element + "\" count=\"" + found.size() + "\">" + rows(element, o, found, fields) + "</data>";
    }

    // ---------------------------------------------------------------- writes

    /** One result for each object written (for delete, each key); a refused one does not stop the others. */
    private String write(String function, String controlId, Element call) {
        StringBuilder out = new StringBuilder();
        List<Element> targets = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        if (function.startsWith("delete")) {
            keys = function.equals("delete") ? split(text(call, "keys"))
                    : List.of(call.getAttribute(function.equals("delete_arterm") ? "name" : "key"));
        } else {
            targets = function.equals("create_gltransaction") ? List.of(call) : children(call, null);
        }
        int count = Math.max(targets.size(), keys.size());
        for (int i = 0; i < count; i++) {
            String objectName = function.equals("delete") ? text(call, "object")
                    : function.startsWith("delete_") ? function.substring(7).toUpperCase()
                    : function.equals("create_gltransaction") ? "GLBATCH" : targets.get(i).getTagName();
            try {
                ObjectDef o = object(objectName);
                Map<String, String> row = function.equals("create") ? create(o, targets.get(i))
                        : function.equals("create_gltransaction") ? create(o, glTransaction(call))
                        : function.equals("update") ? update(o, targets.get(i))
                        : delete(o, keys.get(i), function.startsWith("delete_"));
                String element = objectName.toLowerCase();
                out.append(result(function, controlId, "success", "<data listtype=\"objectkey\" count=\"1\"><" + element + ">"
                        + tag("RECORDNO", row.get("RECORDNO")) + (o.idField.isEmpty() ? "" : tag(o.idField, row.get(o.idField)))
                        + "</" + element + "></data>"));
            } catch (GatewayError e) {
                out.append(result(function, controlId, "failure", error(e.errorno, e.getMessage(), e.description2)));
            }
        }
        return out.toString();
    }

    private Map<String, String> values(ObjectDef o, Element target, Map<String, String> row) throws GatewayError {
        Map<String, String> values = new LinkedHashMap<>(row);
        for (Element e : children(target, null)) {
            if (isLines(o, e)) {
                continue;
            }
            List<Element> nested = children(e, null);
            List<Element> leaves = nested.isEmpty() ? List.of(e) : nested;
            for (Element leaf : leaves) {
                String name = nested.isEmpty() ? e.getTagName() : e.getTagName() + "." + leaf.getTagName();
                FieldDef f = o.field(name);
                if (f == null) {
                    throw new GatewayError("GW0007", "Invalid field", "The object " + o.name + " has no field " + name);
                }
                String v = leaf.getTextContent().trim();
                if ((f.type.equals("date") || f.type.equals("timestamp")) && !v.isEmpty() && parseDate(v) == null) {
                    throw new GatewayError("GW0008", "Invalid Date Error", "The value " + v + " of " + name + " is not a date");
                }
                if (f.type.equals("date") && !v.isEmpty()) {
                    v = new SimpleDateFormat("MM/dd/yyyy").format(parseDate(v));
                }
                values.put(f.name, v.isEmpty() ? null : v);
            }
        }
        return values;
    }

    private Map<String, String> create(ObjectDef o, Element target) throws GatewayError {
        Map<String, String> row = values(o, target, new LinkedHashMap<>());
        for (FieldDef f : o.fields) {
            if (f.required && row.get(f.name) == null && !f.name.equals("RECORDNO")) {
                throw new GatewayError("GW0009", "Required field missing", "The field " + f.name + " of " + o.name + " is required");
            }
        }
        if (!o.idField.isEmpty()) {
            for (Map<String, String> other : o.rows) {
                if (String.valueOf(row.get(o.idField)).equals(other.get(o.idField))) {
                    throw new GatewayError("GW0006", "Duplicate key",
                            "Another " + o.name + " already has " + o.idField + " " + row.get(o.idField));
                }
            }
        }
        row.put("RECORDNO", String.valueOf(o.nextRecordNo++));
        o.rows.add(row);
        replaceLines(o, target, row);
        return row;
    }

    private Map<String, String> find(ObjectDef o, Element target) throws GatewayError {
        String recordNo = text(target, "RECORDNO");
        String id = o.idField.isEmpty() ? null : text(target, o.idField);
        for (Map<String, String> row : o.rows) {
            if (recordNo != null ? recordNo.trim().equals(row.get("RECORDNO")) : id != null && id.trim().equals(row.get(o.idField))) {
                return row;
            }
        }
        throw new GatewayError("GW0005", "Record not found", "No " + o.name + " has the key given");
    }

    private Map<String, String> update(ObjectDef o, Element target) throws GatewayError {
        Map<String, String> row = find(o, target);
        Map<String, String> changed = values(o, target, row);
        row.putAll(changed);
        replaceLines(o, target, row);
        return row;
    }

    private static boolean isLines(ObjectDef o, Element e) {
        return !o.linesElement.isEmpty()
                && (e.getTagName().equalsIgnoreCase(o.linesElement) || e.getTagName().equalsIgnoreCase(o.legacyLinesElement));
    }

    /** The lines of a header (GLBATCH's ENTRIES or GLENTRIES) are replaced by those the request gives. */
    private void replaceLines(ObjectDef o, Element target, Map<String, String> row) throws GatewayError {
        Element given = children(target, null).stream().filter(e -> isLines(o, e)).findFirst().orElse(null);
        if (given == null) {
            return;
        }
        ObjectDef lines = objects.get(o.linesObject.toUpperCase());
        lines.rows.removeIf(line -> line.get(o.linkField).equals(row.get("RECORDNO")));
        for (Element line : children(given, null)) {
            Map<String, String> values = values(lines, line, new LinkedHashMap<>());
            values.put(o.linkField, row.get("RECORDNO"));
            values.put("RECORDNO", String.valueOf(lines.nextRecordNo++));
            lines.rows.add(values);
        }
    }

    /**
     * create_gltransaction, the legacy GL insert, as the GLBATCH it creates: journalid, datecreated
     * (year, month, day) and description are its JOURNAL, BATCH_DATE and BATCH_TITLE, and the
     * GLENTRY elements in gltransactionentries its lines.
     */
    private Element glTransaction(Element call) throws GatewayError {
        Map<String, String> names = Map.of("journalid", "JOURNAL", "datecreated", "BATCH_DATE", "description", "BATCH_TITLE",
                "gltransactionentries", "ENTRIES");
        Element batch = call.getOwnerDocument().createElement("GLBATCH");
        for (Element e : children(call, null)) {
            String name = names.get(e.getTagName().toLowerCase());
            if (name == null) {
                throw new GatewayError("GW0007", "Invalid field", "create_gltransaction has no field " + e.getTagName());
            }
            Element field = (Element) batch.appendChild(call.getOwnerDocument().createElement(name));
            if (name.equals("BATCH_DATE")) {
                field.setTextContent(new SimpleDateFormat("MM/dd/yyyy").format(date(e)));
            } else {
                while (e.getFirstChild() != null) {
                    field.appendChild(e.getFirstChild());
                }
            }
        }
        return batch;
    }

    private Map<String, String> delete(ObjectDef o, String key, boolean byId) throws GatewayError {
        for (Map<String, String> row : o.rows) {
            if (key.equals(row.get(byId ? o.idField : "RECORDNO"))) {
                o.rows.remove(row);
                if (!o.linesObject.isEmpty()) {
                    objects.get(o.linesObject.toUpperCase()).rows.removeIf(line -> line.get(o.linkField).equals(row.get("RECORDNO")));
                }
                Map<String, String> audit = new LinkedHashMap<>();
                ObjectDef trail = objects.get("AUDITHISTORY");
                audit.put("RECORDNO", String.valueOf(trail.nextRecordNo++));
                audit.put("OBJECTTYPE", o.name.toLowerCase());
                audit.put("OBJECTKEY", row.get("RECORDNO"));
                audit.put("ACCESSMODE", "Delete");
                audit.put("ACCESSTIME", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
                trail.rows.add(audit);
                return row;
            }
        }
        throw new GatewayError("GW0005", "Record not found", "No " + o.name + " has the key " + key);
    }

    // ---------------------------------------------------------------- reports

    private String trialBalance(Element call) throws GatewayError {
        String period = text(call, "reportingperiodname");
        Date start = date(child(call, "startdate"));
        Date end = date(child(call, "enddate"));
        if (period == null && (start == null || end == null)) {
            throw new GatewayError("GW0010", "Missing period", "Give a reporting period name or a start and end date");
        }
        boolean zero = "true".equals(text(call, "showzerobalances"));
        boolean departments = "true".equals(text(call, "showdeptdetail"));
        boolean locations = "true".equals(text(call, "showlocdetail"));
        String[] amounts = { "startbalance", "debits", "credits", "adjdebits", "adjcredits", "endbalance" };
        Map<String, Map<String, String>> totals = new TreeMap<>();
        for (Map<String, String> row : trialBalances) {
            boolean inPeriod = period != null ? period.trim().equalsIgnoreCase(row.get("reportingperiodname"))
                    : !parseDate(row.get("startdate")).before(start) && !parseDate(row.get("enddate")).after(end);
            if (!inPeriod) {
                continue;
            }
            String department = departments ? row.get("departmentid") : "";
            String location = locations ? row.get("locationid") : "";
            Map<String, String> total = totals.computeIfAbsent(row.get("glaccountno") + "|" + department + "|" + location, k -> {
                Map<String, String> t = new LinkedHashMap<>();
                t.put("glaccountno", row.get("glaccountno"));
                for (String amount : amounts) {
                    t.put(amount, "0");
                }
                t.put("reportingbook", row.get("reportingbook"));
                t.put("currency", row.get("currency"));
                t.put("departmentid", department);
                t.put("locationid", location);
                return t;
            });
            for (String amount : amounts) {
                total.put(amount, new BigDecimal(total.get(amount)).add(new BigDecimal(row.get(amount))).toPlainString());
            }
        }
        StringBuilder out = new StringBuilder();
        int count = 0;
        for (Map<String, String> total : totals.values()) {
            boolean allZero = true;
            for (String amount : amounts) {
                allZero &= new BigDecimal(total.get(amount)).signum() == 0;
            }
            if (zero || !allZero) {
                count++;
                out.append("<trialbalance>");
                total.forEach((k, v) -> out.append(tag(k, v)));
                out.append("</trialbalance>");
            }
        }
        return "<data listtype=\"trialbalance\" count=\"" + count + "\">" + out + "</data>";
    }

    private static Date date(Element e) throws GatewayError {
        if (e == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(text(e, "year").trim() + "-" + text(e, "month").trim() + "-" + text(e, "day").trim());
        } catch (Exception ex) {
            throw new GatewayError("GW0008", "Invalid Date Error", "The date given is not complete");
        }
    }

    private String companyPrefs(Element call) {
        String application = call.getAttribute("application");
        StringBuilder out = new StringBuilder();
        int count = 0;
        for (Map<String, String> pref : companyPrefs) {
            if (application.isEmpty() || application.equalsIgnoreCase(pref.get("application"))) {
                count++;
                out.append("<companypref>");
                pref.forEach((k, v) -> out.append(tag(k, v)));
                out.append("</companypref>");
            }
        }
        return "<data listtype=\"companypref\" count=\"" + count + "\">" + out + "</data>";
    }

    // ---------------------------------------------------------------- criteria

    interface Expr {
        boolean test(IntacctGateway gateway, ObjectDef o, Map<String, String> row, boolean caseInsensitive);
    }

    /** A comparison of a field with values: op is one of = != < <= > >= like in isnull. */
    static Expr comparison(String field, String op, List<String> values) {
        return (g, o, row, ci) -> {
            String v = g.value(o, row, field);
            switch (op) {
                case "isnull":
                    return v == null || v.isEmpty();
                case "in":
                    for (String candidate : values) {
                        if (v != null && g.compare(o, field, v, candidate, ci) == 0) {
                            return true;
                        }
                    }
                    return false;
                case "like":
                    return v != null && Pattern.compile(like(values.get(0)), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
                default:
                    if (v == null) {
                        return op.equals("!=");
                    }
                    int c = g.compare(o, field, v, values.get(0), ci);
                    return op.equals("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
                            : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
            }
        };
    }

    static Expr not(Expr inner) {
        return (g, o, row, ci) -> !inner.test(g, o, row, ci);
    }

    static Expr both(Expr a, Expr b, boolean and) {
        return (g, o, row, ci) -> and ? a.test(g, o, row, ci) && b.test(g, o, row, ci) : a.test(g, o, row, ci) || b.test(g, o, row, ci);
    }

    private static String like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    /** Compares two values by the field's type: numbers, dates and booleans by value, text as text. */
    int compare(ObjectDef o, String field, String a, String b, boolean caseInsensitive) {
        FieldDef f = o.field(field);
        String type = f == null ? "string" : f.type;
        try {
            switch (type) {
                case "integer":
                case "number":
                case "currency":
                    return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
                case "date":
                case "timestamp":
                    return parseDate(a).compareTo(parseDate(b));
                case "boolean":
                    return Boolean.compare(bool(a), bool(b));
                default:
            }
        } catch (Exception e) {
            // not comparable by type: compare as text
        }
        return caseInsensitive ? a.compareToIgnoreCase(b) : a.compareTo(b);
    }

    private static boolean bool(String s) {
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("T") || s.equals("1");
    }

    static Date parseDate(String s) {
        for (String format : new String[] { "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" }) {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setLenient(false);
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            Date d = parser.parse(s.trim(), position);
            if (d != null && position.getIndex() == s.trim().length()) {
                return d;
            }
        }
        return null;
    }

    /** The query filter of the new API. A notequalto that holds a condition instead of a field negates it. */
    private Expr xmlFilter(Element e) throws GatewayError {
        String name = e.getTagName();
        List<Element> kids = children(e, null);
        if (name.equals("and") || name.equals("or")) {
            Expr out = null;
            for (Element kid : kids) {
                Expr next = xmlFilter(kid);
                out = out == null ? next : both(out, next, name.equals("and"));
            }
            return out;
        }
        if (name.equals("notequalto") && child(e, "field") == null && kids.size() == 1) {
            return not(xmlFilter(kids.get(0)));
        }
        String field = text(e, "field");
        List<String> values = new ArrayList<>();
        for (Element v : children(e, "value")) {
            values.add(v.getTextContent().trim());
        }
        if (field == null) {
            throw new GatewayError("GW0004", "Invalid filter", "The filter " + name + " names no field");
        }
        field = field.trim();
        switch (name) {
            case "equalto": return comparison(field, "=", values);
            case "notequalto": return comparison(field, "!=", values);
            case "lessthan": return comparison(field, "<", values);
            case "lessthanorequalto": return comparison(field, "<=", values);
            case "greaterthan": return comparison(field, ">", values);
            case "greaterthanorequalto": return comparison(field, ">=", values);
            case "like": return comparison(field, "like", values);
            case "notlike": return not(comparison(field, "like", values));
            case "in": return comparison(field, "in", values);
            case "notin": return not(comparison(field, "in", values));
            case "isnull": return comparison(field, "isnull", values);
            case "isnotnull": return not(comparison(field, "isnull", values));
            default:
                throw new GatewayError("GW0004", "Invalid filter", "The filter " + name + " is not known");
        }
    }

    /** The SQL-like query of readByQuery. */
    static class SqlParser {
        private final List<String> tokens = new ArrayList<>();
        private int at = 0;

        SqlParser(String query) throws GatewayError {
            int i = 0;
            while (i < query.length()) {
                char c = query.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder s = new StringBuilder("'");
                    for (i++; i < query.length() && query.charAt(i) != '\''; i++) {
                        if (query.charAt(i) == '\\' && i + 1 < query.length()) {
                            i++;
                        }
                        s.append(query.charAt(i));
                    }
                    if (i >= query.length()) {
                        throw new GatewayError("GW0004", "Invalid query", "A quoted value is not closed: " + query);
                    }
                    tokens.add(s.toString());
                    i++;
                } else if ("(),".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if ("=!<>".indexOf(c) >= 0) {
                    int j = i + 1;
                    while (j < query.length() && "=<>".indexOf(query.charAt(j)) >= 0) {
                        j++;
                    }
                    tokens.add(query.substring(i, j));
                    i = j;
                } else {
                    int j = i;
                    while (j < query.length() && !Character.isWhitespace(query.charAt(j)) && "(),'=!<>".indexOf(query.charAt(j)) < 0) {
                        j++;
                    }
                    tokens.add(query.substring(i, j));
                    i = j;
                }
            }
        }

        Expr parse() throws GatewayError {
            Expr e = or();
            if (at < tokens.size()) {
                throw fail();
            }
            return e;
        }

        private GatewayError fail() {
            return new GatewayError("GW0004", "Invalid query", "Unexpected " + (at < tokens.size() ? tokens.get(at) : "end")
                    + " in " + String.join(" ", tokens));
        }

        private boolean take(String word) {
            if (at < tokens.size() && tokens.get(at).equalsIgnoreCase(word)) {
                at++;
                return true;
            }
            return false;
        }

        private String next() throws GatewayError {
            if (at >= tokens.size()) {
                throw fail();
            }
            return tokens.get(at++);
        }

        private Expr or() throws GatewayError {
            Expr e = and();
            while (take("or")) {
                e = both(e, and(), false);
            }
            return e;
        }

        private Expr and() throws GatewayError {
            Expr e = unary();
            while (take("and")) {
                e = both(e, unary(), true);
            }
            return e;
        }

        private Expr unary() throws GatewayError {
            if (take("not")) {
                return not(unary());
            }
            if (take("(")) {
                Expr e = or();
                if (!take(")")) {
                    throw fail();
                }
                return e;
            }
            String field = next();
            if (take("is")) {
                boolean negate = take("not");
                if (!take("null")) {
                    throw fail();
                }
                Expr e = comparison(field, "isnull", List.of());
                return negate ? not(e) : e;
            }
            boolean negate = take("not");
            if (take("in")) {
                if (!take("(")) {
                    throw fail();
                }
                List<String> values = new ArrayList<>();
                do {
                    values.add(literal(next()));
                } while (take(","));
                if (!take(")")) {
                    throw fail();
                }
                Expr e = comparison(field, "in", values);
                return negate ? not(e) : e;
            }
            if (take("like")) {
                Expr e = comparison(field, "like", List.of(literal(next())));
                return negate ? not(e) : e;
            }
            if (negate) {
                throw fail();
            }
            String op = next();
            if (op.equals("<>")) {
                op = "!=";
            }
            if (!List.of("=", "!=", "<", "<=", ">", ">=").contains(op)) {
                at--;
                throw fail();
            }
            return comparison(field, op, List.of(literal(next())));
        }

        private String literal(String token) {
            return token.startsWith("'") ? token.substring(1) : token;
        }
    }

    // ---------------------------------------------------------------- XML helpers

    private static Document parse(java.io.InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        if (parent == null) {
            return out;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && (name == null || ((Element) nodes.item(i)).getTagName().equalsIgnoreCase(name))) {
                out.add((Element) nodes.item(i));
            }
        }
        return out;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            out.put(a.getNodeName(), a.getNodeValue());
        }
        return out;
    }

    private static String get(Map<String, String> row, String field) {
        for (Map.Entry<String, String> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(field)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
