/*
 * Prepares an HTTP request pipeline, collects response text, turns error elements in an XML
 * response into exceptions, and builds column metadata records for tables from field records the
 * caller supplies. configureRequest must run first: it creates the HttpRequest, the RequestQueue
 * that enqueue fills and the ResponseDecoder that onBytes and flushDecoder use. Characters passed
 * to onCharacters go both into responseBuffer and to the writer picked by useAltWriter, and
 * parseBuffered then checks the whole buffer through handleResponse. The two metadata builders
 * share static lookup tables, chiefly tableKeyColumns, which is filled once on first use under its
 * own lock.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class IntacctMetadataClient implements XmlParseListener, RequestItem {

    /**
     * Names of related objects collected by buildColumnMetadata when loadRelationship is "all" and
     * the related object has an entry in tableKeyColumns. Nothing in this class clears it, so
     * repeated calls on the same instance keep adding to it, duplicates included.
     */
    protected ArrayList<String> relatedObjects = new ArrayList<>();
    /**
     * Null until configureRequest builds it. onBytes and flushDecoder call it without a null
     * check, so configureRequest must have run before them.
     */
    protected ResponseDecoder decoder = null;
    /**
     * Holds a decoding or flush failure from onBytes or flushDecoder, wrapped with only the
     * original message, and a later failure replaces an earlier one. handleResponse throws it only
     * when the response contains "<errorno>" and no error message could be built from that
     * response.
     */
    protected SchemaException pendingException = null;
    /**
     * Every character passed to onCharacters is appended here, and parseBuffered hands the whole
     * text to handleResponse. Nothing in this class resets it, so a second response on the same
     * instance would be appended after the first.
     */
    protected StringBuilder responseBuffer = new StringBuilder();
    /**
     * Not assigned in this class. onCharacters writes to it when useAltWriter is false, so the
     * caller must set it before characters arrive.
     */
    public XmlDocument xmlParser;
    /**
     * Receives the characters instead of xmlParser when useAltWriter is true. It is also assigned
     * from outside this class.
     */
    public AltXmlWriter altXmlWriter;
    /**
     * Both this and httpRequest are built by configureRequest. The queue wraps that same
     * HttpRequest, and enqueue adds items to it.
     */
    public RequestQueue requestQueue;
    public HttpRequest httpRequest;
    /**
     * Picks the target writer in onCharacters and is false unless set from outside.
     */
    public boolean useAltWriter = false;
    /**
     * Read from the "uselegacy" parameter, with true passed to toBoolean as the fallback. It picks
     * groupObjects over detailObjects in isGroupObject and is passed as the setup flag to
     * getEntriesTableName. That flag changes the entries-table names for some tables: GLBatch
     * gives GLENTRIES instead of ENTRIES.
     */
    public boolean useLegacy;
    /**
     * Read from the "readbyname" parameter, with false as the fallback. When it is set,
     * buildFieldMetadata adds a WarehouseInfo column to Item.
     */
    private boolean readByName;
    /**
     * Assigned from outside this class. configureRequest and both builders read parameters and the
     * connection attribute from it, so it must be set before any of them.
     */
    public RequestContext context;
    /**
     * Static and shared by all instances. getEntriesTableName clears and refills it on each call
     * under the class lock, so its contents reflect only the last call's setup flag.
     */
    public static final Hashtable<String,String> relatedEntriesTables = new Hashtable<String,String>();
    /**
     * Filled on the first getSubtotalAggregateName call with a single sodocument entry.
     */
    public static final Hashtable<String,String> subtotalAggregates = new Hashtable<String,String>();
    /**
     * Keyed by lower-case table name. Each value lists specs such as "Recordno,BIGINT" or
     * "Rolekey,BIGINT,Userkey,BIGINT", and a first column ending in "_GETDELETEKEY" marks the
     * column that getTableKeyMap reports. It stays empty until the first builder call runs
     * initKeyColumns.
     */
    public static final Hashtable<String,String[]> tableKeyColumns = new Hashtable<String,String[]>();

    /**
     * Builds the HTTP request from the context's parameters and URL, applies request options taken
     * from parameters, and creates the queue and the UTF-8 decoder, handing the decoder this
     * object. It also reads the uselegacy and readbyname flags that the metadata builders consult.
     * It must therefore precede those builders, enqueue and any response handling.
     */
    public void configureRequest() throws SchemaException     {
        this.httpRequest = new HttpRequest(this.context.getParameters(), RecordUtils.getUrl(this.context));
        this.httpRequest.setEncodePostData(StringUtils.toBoolean(this.context.getParameter("EncodeRequestPostData"), true));
        this.httpRequest.setContentType(this.context.getParameter("contenttype"));
        // Any non-empty logfile parameter turns on the TransferredRequest option; the file name
        // itself is not passed on here.
        if (!StringUtils.isNullOrEmpty(this.context.getParameter("logfile"))) {
            this.httpRequest.setOption("TransferredRequest=On");
        }

        String recordToFile = this.context.getParameter("recordtofile");
        // The path is wrapped in double quotes inside the option text, so a value of out.log
        // becomes RecordToFile="out.log".
        if (!StringUtils.isNullOrEmpty(recordToFile)) {
            this.httpRequest.setOption("RecordToFile=\"" + recordToFile + "\"");
        }

        // On Android the proxy defaults are applied to the context, and the platform HTTP client
        // is used.
        if (StringUtils.isAndroid()) {
            StringUtils.setProxyDefaults(this.context, null);
            this.httpRequest.setOption("UsePlatformHTTPClient=true");
        }

        this.httpRequest.setEncodePostData(true);
        this.httpRequest.setHttpVersion("2.0");
        this.requestQueue = new RequestQueue(this.httpRequest);
        // The decoder receives this object along with the charset. onBytes feeds it and
        // flushDecoder drains it.
        this.decoder = new ResponseDecoder("utf-8", this);
        this.useLegacy = StringUtils.toBoolean(this.context.getParameter("uselegacy"), true);
        this.readByName = StringUtils.toBoolean(this.context.getParameter("readbyname"), false);
    }

    /**
     * Checks the error:, operror: and resulterror: groups in that order, and the first group whose
     * rec.getNames lookup has entries supplies the message. Example: code 42, desc1 Bad value, desc2
     * Retry gives "[42] Bad value. Retry.". When no group has entries, the result is "".
     */
    public static String buildErrorMessage(Record rec) throws SchemaException     {
        String msg = "";
        if (rec.getNames("error:*").length != 0) {
            msg = "[" + rec.get("error:code") + "] " + rec.get(
                    "error:desc1") + ". " + rec.get("error:desc2") + ".";
        } else if (rec.getNames("operror:*").length != 0) {
            msg = "[" + rec.get("operror:code") + "] " + rec
                    .get("operror:desc1") + ". " + rec.get("operror:desc2") + ".";
        } else if (rec.getNames("resulterror:*").length != 0) {
            msg = "[" + rec.get("resulterror:code") + "] " + rec
                    .get("resulterror:desc1") + ". " + rec.get("resulterror:desc2") + ".";
        }

        return msg;
    }

    /**
     * Scans the response text for an error and throws when one is found. Text without "<errorno>"
     * returns at once, and then even a stored pendingException is not raised. Otherwise the text
     * is parsed into a record whose fields come from three error locations: the top level, the
     * operation and the operation result. buildErrorMessage then turns the first group present
     * into the exception message.
     */
    public void handleResponse(String responseBuffer, RequestContext requestContext) throws SchemaException     {
        String message;
        if (responseBuffer.indexOf("<errorno>") > -1) {
            // A "readMore failed" error number is ignored before any parsing is done.
            if (responseBuffer.indexOf("<errorno>readMore failed</errorno>") > -1) {
                return;
            }

            XmlDocument doc = new XmlDocument(requestContext);
            doc.setTrimValues(true);
            // Each path is mapped to a record field. The error:, operror: and resulterror:
            // prefixes form the three groups that buildErrorMessage checks, in that order.
            Hashtable errorPaths = new Hashtable();
            errorPaths.put("/response/operation/result/status", "success");
            errorPaths.put("/response/errormessage/error/errorno/", "error:code");
            errorPaths.put("/response/errormessage/error/description/",
                    "error:desc1");
            errorPaths.put("/response/errormessage/error/description2/",
                    "error:desc2");
            errorPaths.put("/response/operation/errormessage/error/errorno/",
                    "operror:code");
            errorPaths.put("/response/operation/errormessage/error/description/",
                    "operror:desc1");
            errorPaths.put("/response/operation/errormessage/error/description2/",
                    "operror:desc2");
            errorPaths.put("/response/operation/result/errormessage/error/errorno/",
                    "resulterror:code");
            errorPaths.put(
                    "/response/operation/result/errormessage/error/description/",
                    "resulterror:desc1");
            errorPaths.put(
                    "/response/operation/result/errormessage/error/description2/",
                    "resulterror:desc2");
            // The function name is captured so that errors reported for a get_companyprefs call
            // can be passed over below.
            errorPaths.put("/response/operation/result/function/", "function");
            doc.mapPaths(errorPaths, "/", false);
            doc.parse(responseBuffer);
            doc.finish();
            // When the first record's function is get_companyprefs, compared ignoring case, the
            // check ends without any exception.
            if (doc.getRecords() != null) {
                Record function = doc.getRecords().get(0);
                if (StringUtils.equalsIgnoreCase("get_companyprefs",
                        function.get("function"))) {
                    return;
                }
            }

            message = buildErrorMessage(doc.getRecords().get(0));
            if (!StringUtils.isNullOrEmpty(message)) {
                // This test comes before the general case, so a message containing "Invalid Date
                // Error" raises the more specific InvalidDateException. Any other non-empty
                // message becomes a SchemaException carrying that message.
                if (message.contains("Invalid Date Error")) {
                    throw new InvalidDateException(message);
                }

                throw new SchemaException("IntacctError", message);
            }

            // Reached only when the error elements gave an empty message. A decoding failure
            // recorded earlier is raised here instead of being dropped.
            if (this.pendingException != null) {
                throw this.pendingException;
            }
        }

    }

    /**
     * Turns a field name into a column name. Dots become underscores, the whole name is
     * lower-cased, and only its first letter is upper-cased; anything from the last "#" on is
     * replaced by NUM. Example: "APBILL.VENDORID" gives "Apbill_vendorid", and "Line#" gives
     * "LineNUM". An empty name makes substring throw. The builders also use the result as the key
     * for their duplicate checks.
     */
    public String toCamelCase(String name) throws SchemaException     {
        String lowerName = name.replace(".", "_").toLowerCase();
        String camelName = lowerName.substring(0, 1).toUpperCase() + lowerName.substring(1);
        int numPos = camelName.lastIndexOf("#");
        if (numPos > -1) {
            camelName = camelName.substring(0, numPos) + "NUM";
        }

        return camelName;
    }

    /**
     * Returns the position of the first entry equal to name, or -1 when there is none. With
     * caseSensitive false an entry that matches ignoring case is accepted; with true only exact
     * equality counts. Example: looking up "glresolve:record_url" in excludedColumns returns 6
     * when case is ignored and -1 when it is not.
     */
    public int indexOfName(String[] list, String name, boolean caseSensitive) {
        for(int index = 0; index < list.length; ++index) {
            if (!caseSensitive && name.equalsIgnoreCase(list[index])) {
                return index;
            }

            if (name.equals(list[index])) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Builds one metadata record per output column for objectName from the field records in
     * fields, or one per relationship when the Operation parameter selects relationship mode. It
     * first appends synthetic field records to fields itself, so the caller's list grows. Each
     * field then becomes either a column row, filtered by exclusions and adjusted per table, or,
     * for a to-one relationship, foreign-key columns built from the related object's
     * tableKeyColumns entry. colNames keeps output names unique, so the first field to produce a
     * given name wins.
     */
    public ArrayList<Record> buildColumnMetadata(RequestContext requestContext, String objectName, ArrayList<Record> fields, boolean generateAggregate, String loadRelationship) throws SchemaException     {
        // tableKeyColumns is filled lazily on first use, and both builders check for this under
        // its lock, so a concurrent caller waits until it is full.
        synchronized (tableKeyColumns) {
            if (tableKeyColumns.size() == 0) {
                initKeyColumns();
            }
        }

        ArrayList<Record> newrows = new ArrayList();
        HashSet<String> colNames = new HashSet();
        // In relationship mode each distinct relatedBy value yields a
        // Name/Relationship/RelatedObject row. Plain columns are passed over unless setAsRelated
        // has been raised.
        boolean getRelationship = StringUtils.equalsIgnoreCase(this.context.getParameter("Operation"),
                "intacctGetRelationship");
        // Subscriptions may arrive with no fields because its Application column is added below.
        // Any other empty table is an error.
        if (fields.size() == 0 && !objectName.equals("Subscriptions")) {
            throw ExceptionFactory.create("IntacctException", "There was no data in the table ( {0} ).", objectName);
        } else {
            // The connection attribute supplies the catalog and schema names that are copied into
            // every row produced below.
            ConnectionInfo connection = (ConnectionInfo)this.context.getAttribute("connection");
            String baseCatalogName = connection.getCatalogName();
            String baseSchemaName = connection.getSchemaName();
            Record row;
            // getEntriesTableName is called with useLegacy as its setup flag. GLBatch gets an
            // ItemAggregate column in either mode, because both tables map it, while APRecurBill
            // gets one only when useLegacy is true.
            if (generateAggregate && !StringUtils.isNullOrEmpty(getEntriesTableName(objectName, this.useLegacy))) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "ItemAggregate");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                // mapDataType("string", false) returns "string" unchanged. Every synthetic row
                // here is otherwise built with fixed flags and the connection's catalog and
                // schema.
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "");
                row.put("other:internalName", "ItemAggregate");
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            String colName;
            // Only sodocument has a subtotal aggregate name, so only that table, in any letter
            // case, gets this column.
            if (generateAggregate && !StringUtils.isNullOrEmpty(getSubtotalAggregateName(objectName))) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "SubtotalAggregate");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "");
                colName = "SubtotalAggregate";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // The synthetic rows go at the end of fields, after the real ones. They reach index 0,
            // and so affect recordNoFirst and the first-field tests, only when fields started
            // empty, which happens only for Subscriptions.
            if (StringUtils.equalsIgnoreCase(objectName, "Employee")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "SSN");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "Employee SSN");
                row.put("other:internalName", "SSN");
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // mapDataType("string", true) still returns string, because the key flag only changes
            // other types.
            if (StringUtils.equalsIgnoreCase(objectName, "Subscriptions")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "Application");
                row.put("tablename", objectName);
                row.put("iskey", "true");
                row.put("DataTypeName", mapDataType("string", true));
                row.put("isreadonly", "true");
                row.put("required", "true");
                row.put("isnullable", "false");
                row.put("description", "FILTERS of a ProjectGroup");
                colName = "Application";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // CompanyPreferences gets three read-only string columns, with Application as its key.
            // The three separate checks add them in the order Application, Preference, PrefValue.
            if (StringUtils.equalsIgnoreCase(objectName, "CompanyPreferences")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "Application");
                row.put("tablename", objectName);
                row.put("iskey", "true");
                row.put("DataTypeName", mapDataType("string", true));
                row.put("isreadonly", "true");
                row.put("required", "true");
                row.put("isnullable", "false");
                row.put("description", "FILTERS of a ProjectGroup");
                colName = "Application";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            if (StringUtils.equalsIgnoreCase(objectName, "CompanyPreferences")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "Preference");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", true));
                row.put("isreadonly", "true");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "FILTERS of a ProjectGroup");
                colName = "Preference";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            if (StringUtils.equalsIgnoreCase(objectName, "CompanyPreferences")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "PrefValue");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", true));
                row.put("isreadonly", "true");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "FILTERS of a ProjectGroup");
                colName = "PrefValue";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // ProjectGroup's MEMBERFILTERS column is read-only and is added the same way by both
            // builders.
            if (StringUtils.equalsIgnoreCase(objectName, "ProjectGroup")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "MEMBERFILTERS");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "true");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "FILTERS of a ProjectGroup");
                colName = "MEMBERFILTERS";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // mapDataType turns integer into long here. The internal name is the upper-case
            // CHILDKEY, while the column name is ChildKey.
            if (StringUtils.equalsIgnoreCase(objectName, "Glacctgrpmember")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "ChildKey");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("integer", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "Child Group RECORDNO");
                colName = "CHILDKEY";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // For a table whose key spec has a "_" suffix the map holds one entry, for example
            // vendor mapped to vendorid. For other tables it is empty.
            Hashtable<String, String> keyFields = this.getTableKeyMap(objectName);
            boolean setAsRelated = false;
            // True only when the first field is named RecordNo. It steers isKeyField and the
            // delete-key rule below.
            boolean recordNoFirst = this.hasRecordNoFirst(fields, false);

            // fields now includes the synthetic rows appended above, so they pass through the same
            // filters and key rules as the supplied ones.
            for(int i = 0; i < fields.size(); ++i) {
                Record rec = fields.get(i);
                // Fields whose related object is LOCATIONENTITY are skipped entirely, in both
                // modes.
                if (!StringUtils.equalsIgnoreCase(rec.get("relatedobject"),
                        "LOCATIONENTITY")) {
                    boolean setAsRelationship = !StringUtils.isNullOrEmpty(rec.get("relationship"));
                    colName = rec.get("ColumnName");
                    if (setAsRelationship) {
                        // To-many relationships never produce rows here, in either mode.
                        if (StringUtils.equalsIgnoreCase(rec.get("relationship"),
                                "MANY2MANY") || StringUtils.equalsIgnoreCase(rec.get(
                                "relationship"), "ONE2MANY")) {
                            continue;
                        }

                        // With "all", the related object is remembered in relatedObjects when it
                        // has key columns. No foreign-key columns are added for this row, because
                        // setAsRelated stays false.
                        if (StringUtils.equalsIgnoreCase(loadRelationship, "all")) {
                            if (tableKeyColumns.containsKey(rec.get(
                                    "relatedObject").toLowerCase())) {
                                this.relatedObjects.add(rec.get("relatedObject"));
                            }
                        } else if (StringUtils.equalsIgnoreCase(objectName, rec.get("tableName"))) {
                            // Raised only when loadRelationship is not "all" and the relationship
                            // row belongs to objectName itself. It lets this row past the filter
                            // below and into the foreign-key branch.
                            setAsRelated = true;
                        }

                        // colNames drops duplicate relatedBy names. setAsRelated is cleared so
                        // that a duplicate also gets no foreign-key columns.
                        if (getRelationship) {
                            colName = rec.get("relatedBy");
                            if (!colNames.add(colName)) {
                                setAsRelated = false;
                                continue;
                            }

                            requestContext.setOutput("Name", colName);
                            requestContext.setOutput("Relationship", rec.get("relationship"));
                            requestContext.setOutput("RelatedObject", rec
                                    .get("relatedObject"));
                            requestContext.setOutput("BaseCatalogName", baseCatalogName);
                            requestContext.setOutput("BaseSchemaName", baseSchemaName);
                            // setOutput collects values on the request context. They are copied
                            // into a new record and then cleared, so the next row starts from
                            // nothing. The same pattern builds every row below.
                            Record newField = requestContext.createRecord();
                            newField.putAll(requestContext.getOutput());
                            newrows.add(newField);
                            requestContext.clearOutput();
                        }
                    }

                    // A relationship row goes on only when setAsRelated was raised. In
                    // relationship mode every other field stops here too, so that mode emits only
                    // relationship rows and foreign-key columns.
                    if (setAsRelationship || getRelationship) {
                        if (!setAsRelated) {
                            continue;
                        }
                    }

                    // Example: relatedObject VENDOR has the specs "Recordno,BIGINT" and
                    // "VendorId_GETDELETEKEY,VARCHAR". The second is skipped, and the first gives
                    // column Vendor_recordno of type BIGINT, with internal name VENDOR.RECORDNO
                    // and a References value equal to the column name. Only the first two parts of
                    // a spec are read, so "Recordno,BIGINT,Projectid,VARCHAR" yields just the
                    // Recordno column.
                    if (setAsRelated) {
                        // "none" suppresses these columns even for a relationship row that raised
                        // setAsRelated.
                        if (!StringUtils.equalsIgnoreCase(loadRelationship, "none")) {
                            String fkField = rec.get("relatedObject");
                            if (tableKeyColumns.containsKey(fkField
                                    .toLowerCase())) {
                                for (String matchCol : tableKeyColumns.get(fkField.toLowerCase())) {
                                    if (!StringUtils.contains(
                                            matchCol, "GETDELETEKEY", true)) {
                                        boolean deleteKey = false;
                                        // Foreign-key columns are marked as delete keys only when
                                        // the table being built is GLBatch.
                                        if (StringUtils.equalsIgnoreCase(objectName, "GLBatch")) {
                                            deleteKey = true;
                                        }

                                        String[] colProps = matchCol
                                                .split(",");
                                        // The camel-cased name is the duplicate check, so a
                                        // foreign-key column never repeats a column already
                                        // emitted in this call.
                                        if (colNames
                                                .add(this.toCamelCase(fkField + "." + colProps[0]))) {
                                            requestContext.setOutput("columnname",
                                                    this.toCamelCase(fkField + "." + colProps[0]));
                                            requestContext.setOutput("tablename", objectName);
                                            requestContext.setOutput("iskey", "false");
                                            requestContext.setOutput("DataTypeName", colProps[1]);
                                            requestContext.setOutput("isreadonly", "false");
                                            requestContext.setOutput("required", "false");
                                            requestContext.setOutput("isnullable", "false");
                                            requestContext.setOutput("description", "Foreign key for related object: " + fkField);
                                            requestContext.setOutput("other:internalName", fkField + "." + colProps[0].toUpperCase());
                                            requestContext.setOutput("other:isDeleteKey", "" + deleteKey);
                                            requestContext.setOutput("BaseCatalogName", baseCatalogName);
                                            requestContext.setOutput("BaseSchemaName", baseSchemaName);
                                            requestContext.setOutput("References", this.toCamelCase(fkField + "." + colProps[0]));
                                            Record newField = requestContext.createRecord();
                                            newField.putAll(requestContext.getOutput());
                                            newrows.add(newField);
                                            requestContext.clearOutput();
                                        }
                                    }
                                }
                            }
                        }

                        // Cleared after the foreign-key branch runs, and when a duplicate
                        // relationship row is skipped. The flag is declared outside the loop, so
                        // until then it keeps its value across iterations.
                        setAsRelated = false;
                    } else {
                        // Key status is judged on the field's own name, before any table prefix is
                        // added below; i == 0 marks the first field.
                        boolean keyField = this.isKeyField(objectName,
                                colName, keyFields, i == 0,
                                recordNoFirst);
                        boolean isDeleteKey = this.isRelationKeyField(
                                objectName, colName, i == 0);
                        // When RecordNo does not lead, the key column also serves as the delete
                        // key. When RecordNo leads, only isRelationKeyField decides.
                        if (keyField && !recordNoFirst) {
                            isDeleteKey = true;
                        }

                        boolean isGetDeletableKey = this
                                .isGetDeleteKeyField(colName, objectName,
                                        keyFields);
                        // RECORD_URL is dropped on every table here. Other exclusions are looked
                        // up as objectName:colName ignoring case, for example PROJECT:Rpes.
                        if (!colName.equalsIgnoreCase("RECORD_URL") && this
                                .indexOfName(excludedColumns,
                                        objectName + ":" + colName, false) < 0) {
                            // DataType wins. DataTypeName is used only when DataType is null or
                            // empty.
                            String dataType = rec.get("DataType");
                            if (StringUtils.isNullOrEmpty(dataType)) {
                                dataType = rec.get("DataTypeName");
                            }

                            if (StringUtils.equalsIgnoreCase(objectName, "Task") && StringUtils.equalsIgnoreCase(
                                    colName, "TaskNo")) {
                                dataType = "string";
                            }

                            // These three table-specific columns are made writable whatever the
                            // field reported. In every other case readOnly passes through as
                            // given.
                            String readOnly = rec.get("isReadOnly");
                            if (colName.equalsIgnoreCase("Docno") || colName
                                    .equalsIgnoreCase("Docid")) {
                                if (StringUtils.equalsIgnoreCase(objectName, "SODOCUMENT")) {
                                    readOnly = "false";
                                }
                            } else if (colName.equalsIgnoreCase("ITEMID")) {
                                if (StringUtils.equalsIgnoreCase(objectName, "CONTRACTUSAGE")) {
                                    readOnly = "false";
                                }
                            } else if (colName.equalsIgnoreCase("FORM1099BOX")) {
                                if (StringUtils.equalsIgnoreCase(objectName, "VENDOR")) {
                                    readOnly = "false";
                                }
                            }

                            if (colName.equalsIgnoreCase("Budgeting")) {
                                if (StringUtils.equalsIgnoreCase(objectName, "ReportingPeriod")) {
                                    dataType = "boolean";
                                }
                            }

                            // Here only the Customer table forces OEPRICESCHEDKEY to string;
                            // buildFieldMetadata does this for every table.
                            if (StringUtils.equalsIgnoreCase("OEPRICESCHEDKEY", colName)) {
                                if (StringUtils.equalsIgnoreCase(objectName, "Customer")) {
                                    dataType = "string";
                                }
                            }

                            // A key column of type date maps to string. integer maps to long even
                            // for a key, because the integer test in mapDataType comes first.
                            String mappedType = this.mapDataType(dataType,
                                    keyField);
                            // These three GLentry columns are dropped only when they arrive
                            // through another table. When objectName is GLentry itself they are
                            // kept.
                            if (!StringUtils.equalsIgnoreCase(objectName,
                                    rec.get("tableName")) && StringUtils.equalsIgnoreCase(
                                    rec.get("tableName"), "GLentry") && (StringUtils.equalsIgnoreCase(
                                    colName, "EMPLOYEENAME") || StringUtils.equalsIgnoreCase(colName,
                                    "GLDIMTEST") || StringUtils.equalsIgnoreCase(colName,
                                    "GLDIMTESTEGI1"))) {
                                continue;
                            }

                            // A field that belongs to another table gets that table's upper-cased
                            // name as a prefix, unless that table is the one named by the
                            // other:docparidtable parameter. Example: tableName apbill with column
                            // VENDORID gives internal name APBILL.VENDORID and column name
                            // Apbill_vendorid.
                            if (!StringUtils.equalsIgnoreCase(objectName,
                                    rec.get("tableName")) && !StringUtils.equalsIgnoreCase(
                                    this.context.getParameters().get("other:docparidtable"),
                                    rec.get("tableName"))) {
                                colName = rec.get("tableName")
                                        .toUpperCase() + "." + colName;
                            }

                            String description = rec.get("description");
                            // Only the first field to produce a camel-cased name is emitted. Later
                            // fields with the same name are dropped without notice.
                            if (colNames.add(this.toCamelCase(colName))) {
                                requestContext.setOutput("columnname",
                                        this.toCamelCase(colName));
                                requestContext.setOutput("tablename", objectName);
                                requestContext.setOutput("iskey", "" + keyField);
                                requestContext.setOutput("DataTypeName", mappedType);
                                requestContext.setOutput("isreadonly", readOnly);
                                requestContext.setOutput("other:isGetDeleteKey",
                                        "" + isGetDeletableKey);
                                // required follows keyField and isnullable is its negation, so key
                                // columns are required and non-nullable.
                                boolean required = true;
                                if (!keyField) {
                                    required = false;
                                }

                                requestContext.setOutput("required", "" + required);
                                requestContext.setOutput("isnullable", "" + !required);
                                requestContext.setOutput("description", description);
                                // The internal name keeps the original case and any table prefix,
                                // unlike the camel-cased column name.
                                requestContext.setOutput("other:internalName", colName);
                                requestContext.setOutput("other:isDeleteKey", "" + isDeleteKey);
                                requestContext.setOutput("BaseCatalogName", baseCatalogName);
                                requestContext.setOutput("BaseSchemaName", baseSchemaName);
                                row = requestContext.createRecord();
                                row.putAll(requestContext.getOutput());
                                newrows.add(row);
                                requestContext.clearOutput();
                            }
                        }
                    }
                }
            }

            return newrows;
        }
    }

    /**
     * Returns true when the first field's ColumnName is RecordNo, ignoring case; otherwise it
     * returns the value passed in, so passing true always yields true. Later positions are visited
     * but never count. An empty list returns the input.
     */
    private boolean hasRecordNoFirst(ArrayList<Record> fields, boolean recordNoFirst) throws SchemaException     {
        for(int i = 0; i < fields.size(); ++i) {
            Record rec = fields.get(i);
            if (StringUtils.equalsIgnoreCase("RecordNo", rec.get("ColumnName")) && i == 0) {
                recordNoFirst = true;
            }
        }

        return recordNoFirst;
    }

    /**
     * Builds metadata rows from a second kind of field record, one that carries dataName,
     * CustomColumn and relationship text such as "Many to One". Like buildColumnMetadata, it first
     * appends synthetic fields to the caller's list. It differs in three ways: it rejects every
     * empty list, it inserts GLResolve's RECORDNO at the front, and it keeps no set of emitted
     * names, so duplicate names produce duplicate rows. In relationship mode only
     * Pt_FieldRelationship fields produce rows.
     */
    public ArrayList<Record> buildFieldMetadata(RequestContext requestContext, String objectName, ArrayList<Record> fields, boolean generateAggregate) throws SchemaException     {
        ArrayList<Record> newrows = new ArrayList();
        synchronized (tableKeyColumns) {
            if (tableKeyColumns.size() == 0) {
                initKeyColumns();
            }
        }

        boolean recordNoFirst = false;
        boolean getRelationship = StringUtils.equalsIgnoreCase(this.context.getParameter("Operation"),
                "intacctGetRelationship");
        // Every empty field list is an error here, Subscriptions included.
        if (fields.size() == 0) {
            throw ExceptionFactory.create("IntacctException", "There was no data in the table ( {0} ).", objectName);
        } else {
            ConnectionInfo connection = (ConnectionInfo)this.context.getAttribute("connection");
            String baseCatalogName = connection.getCatalogName();
            String baseSchemaName = connection.getSchemaName();
            Record row;
            String colName;
            // fields is known to be non-empty at this point, so appended rows never become index
            // 0. Only GLResolve's RECORDNO, inserted at the front, does.
            if (generateAggregate && !StringUtils.isNullOrEmpty(getEntriesTableName(objectName, this.useLegacy))) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "ItemAggregate");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "");
                colName = "ItemAggregate";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            if (generateAggregate && !StringUtils.isNullOrEmpty(getSubtotalAggregateName(objectName))) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "SubtotalAggregate");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "");
                colName = "SubtotalAggregate";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            if (StringUtils.equalsIgnoreCase(objectName, "Employee")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "SSN");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "Employee SSN");
                colName = "SSN";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            if (StringUtils.equalsIgnoreCase(objectName, "ProjectGroup")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "MEMBERFILTERS");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "true");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "FILTERS of a ProjectGroup");
                colName = "MEMBERFILTERS";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // Inserted at index 0, ahead of the supplied fields, so in the loop it is the row with
            // i == 0 and is treated as the first field.
            if (StringUtils.equalsIgnoreCase(objectName, "GLResolve")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "RECORDNO");
                row.put("tablename", objectName);
                row.put("iskey", "true");
                row.put("DataTypeName", mapDataType("integer", false));
                row.put("isreadonly", "true");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "Record number");
                colName = "RECORDNO";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "true");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(0, row);
            }

            if (StringUtils.equalsIgnoreCase(objectName, "Glacctgrpmember")) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "ChildKey");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("integer", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "false");
                row.put("description", "Child Group RECORDNO");
                colName = "CHILDKEY";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // Added only for Item when readbyname was set in configureRequest. Unlike the other
            // synthetic columns, it is nullable.
            if (StringUtils.equalsIgnoreCase(objectName, "Item") && this.readByName) {
                row = this.context.createRecord();
                row.remove("*");
                row.put("columnname", "WarehouseInfo");
                row.put("tablename", objectName);
                row.put("iskey", "false");
                row.put("DataTypeName", mapDataType("string", false));
                row.put("isreadonly", "false");
                row.put("required", "false");
                row.put("isnullable", "true");
                row.put("description", "Item Warehouse info");
                colName = "WAREHOUSEINFO";
                row.put("other:internalName", colName);
                row.put("other:isDeleteKey", "false");
                row.put("BaseCatalogName", baseCatalogName);
                row.put("BaseSchemaName", baseSchemaName);
                fields.add(row);
            }

            // Computed after the synthetic fields are in place, so GLResolve's inserted row is the
            // one checked at position 0.
            recordNoFirst = this.hasRecordNoFirst(fields, recordNoFirst);
            Hashtable<String, String> keyFields = this.getTableKeyMap(objectName);

            for(int i = 0; i < fields.size(); ++i) {
                Record rec = fields.get(i);
                boolean fieldRelationship = StringUtils.equalsIgnoreCase(rec.get("dataName"),
                        "Pt_FieldRelationship");
                // Fields without a columnName are named by CustomColumn.
                colName = StringUtils.isNullOrEmpty(rec.get("ColumnName")) ? rec.get("CustomColumn") : rec.get("ColumnName");
                // In column mode this flag decides whether the field is emitted. It stays true
                // unless the relationship text below rules the field out.
                boolean setAsRelationship = true;
                // A field with no relationship counts as a column, and "Many to Many" never does.
                // "Many to One" or "One to Many" stays a column only when its text holds "One "
                // plus the related object, with underscores as-is or as spaces. For example,
                // relatedObject Project_Task is accepted with "One Project Task" or "One
                // Project_Task". Any other text, such as "One to One", stays a column.
                if (StringUtils.isNullOrEmpty(rec.get("relationship"))) {
                    setAsRelationship = true;
                } else if (StringUtils
                        .isNullOrEmpty(StringUtils.split(rec.get("relationship"),
                                "Many ")[0]) && StringUtils
                        .contains(rec.get("relationship"), "to Many", true)) {
                    setAsRelationship = false;
                } else if (StringUtils
                        .isNullOrEmpty(StringUtils.split(rec.get("relationship"),
                                "Many ")[0]) && StringUtils
                        .contains(rec.get("relationship"), "to One", true) || StringUtils
                        .isNullOrEmpty(StringUtils.split(rec.get("relationship"),
                                "One ")[0]) && StringUtils
                        .contains(rec.get("relationship"), "to Many", true)) {
                    // only kept when the relationship names the related object
                    if (!StringUtils.isNullOrEmpty(rec.get("relatedObject"))) {
                        String oneRelated = "One " + rec.get("relatedObject");
                        String oneRelatedSpaced = StringUtils
                                .replace(oneRelated, "_", " ");
                        if (!StringUtils.contains(rec.get("relationship"),
                                oneRelated, true) && !StringUtils
                                .contains(rec.get("relationship"),
                                        oneRelatedSpaced, true)) {
                            setAsRelationship = false;
                        }
                    } else {
                        setAsRelationship = false;
                    }
                }

                // Column mode emits fields whose setAsRelationship is true. Relationship mode
                // emits only Pt_FieldRelationship fields, whatever their relationship text.
                if (fieldRelationship && getRelationship || !getRelationship && setAsRelationship) {
                    boolean isKeyField = this.isKeyField(objectName,
                            colName, keyFields, i == 0,
                            recordNoFirst);
                    boolean isDeleteKey = this.isRelationKeyField(
                            objectName, colName, i == 0);
                    boolean isGetDeletableKey = this
                            .isGetDeleteKeyField(colName, objectName,
                                    keyFields);
                    // The per-table exclusion is checked ignoring case against objectName:colName.
                    if (this.indexOfName(excludedColumns,
                            objectName + ":" + colName, false) >= 0) {
                        continue;
                    }

                    // Relationship rows carry only the id, name, relationship text and related
                    // object. The catalog, schema and partial-criteria values are added after this
                    // branch.
                    if (getRelationship) {
                        requestContext.setOutput("Id", rec.get("id"));
                        requestContext.setOutput("Name", colName);
                        requestContext.setOutput("Relationship", rec.get("relationship"));
                        requestContext.setOutput("RelatedObject", rec.get("relatedObject"));
                    } else {
                        String dataType = rec.get("DataType");
                        if (StringUtils.isNullOrEmpty(dataType)) {
                            dataType = rec.get("DataTypeName");
                        }

                        if (StringUtils.equalsIgnoreCase(objectName, "Task") && StringUtils
                                .equalsIgnoreCase(colName, "TaskNo")) {
                            dataType = "string";
                        }

                        // toInt's second argument is the fallback: 0 for MaxLength, which leaves
                        // the column size unset, and -1 for MinimumColumnSize, which never wins
                        // the comparison below against a positive length.
                        int maxLength = StringUtils
                                .toInt(rec.get("MaxLength"), 0);
                        int colSize = StringUtils
                                .toInt(this.context.getParameter("MinimumColumnSize"),
                                        -1);
                        // The same three writable overrides as in buildColumnMetadata apply here.
                        String readOnly = rec.get("isReadOnly");
                        if (colName.equalsIgnoreCase("Docno") || colName
                                .equalsIgnoreCase("Docid")) {
                            if (StringUtils.equalsIgnoreCase(objectName, "SODOCUMENT")) {
                                readOnly = "false";
                            }
                        } else if (colName.equalsIgnoreCase("ITEMID")) {
                            if (StringUtils.equalsIgnoreCase(objectName, "CONTRACTUSAGE")) {
                                readOnly = "false";
                            }
                        } else if (colName.equalsIgnoreCase("FORM1099BOX")) {
                            if (StringUtils.equalsIgnoreCase(objectName, "VENDOR")) {
                                readOnly = "false";
                            }
                        }

                        if (colName.equalsIgnoreCase("Budgeting")) {
                            if (StringUtils.equalsIgnoreCase(objectName, "ReportingPeriod")) {
                                dataType = "boolean";
                            }
                        }

                        // Unlike buildColumnMetadata, this forces Oepriceschedkey to string on
                        // every table.
                        if (colName.equalsIgnoreCase("Oepriceschedkey")) {
                            dataType = "string";
                        }

                        String description = rec.get("description");
                        String dataNameReference = rec.get("dataName");
                        // A key whose raw type is string on a Pt_FieldInt field becomes long.
                        // Every other type goes through mapDataType, which would have left a
                        // string key as string.
                        if (isKeyField && dataType
                                .equalsIgnoreCase("string") && StringUtils
                                .equalsIgnoreCase(dataNameReference, "Pt_FieldInt")) {
                            dataType = "long";
                        } else {
                            dataType = this.mapDataType(dataType,
                                    isKeyField);
                        }

                        // Unlike the other builder, names are not checked for duplicates here, and
                        // fields from other tables get no table prefix.
                        requestContext.setOutput("columnname", this.toCamelCase(colName));
                        requestContext.setOutput("tablename", objectName);
                        requestContext.setOutput("iskey", "" + isKeyField);
                        requestContext.setOutput("other:isGetDeleteKey", "" + isGetDeletableKey);
                        requestContext.setOutput("DataTypeName", dataType);
                        requestContext.setOutput("isreadonly", readOnly);
                        boolean required = true;
                        if (!isKeyField) {
                            required = false;
                        }

                        requestContext.setOutput("required", "" + required);
                        requestContext.setOutput("isnullable", "" + !required);
                        requestContext.setOutput("description", description);
                        if (fieldRelationship) {
                            requestContext.setOutput("other:internalName", colName);
                        } else {
                            requestContext.setOutput("other:internalName", colName);
                        }

                        requestContext.setOutput("other:isDeleteKey", "" + isDeleteKey);
                        // The size is set only for string columns with a positive MaxLength, and
                        // it is the larger of MaxLength and MinimumColumnSize. Example: MaxLength
                        // 40 with MinimumColumnSize 100 gives 100. With no minimum parameter, the
                        // fallback -1 gives 40.
                        if (maxLength > 0 && StringUtils
                                .equalsIgnoreCase(dataType, "string")) {
                            requestContext.setOutput("columnsize", maxLength >= colSize ? "" + maxLength : "" + colSize);
                        }
                    }

                    // Tables listed in approvalTables get other:partialCriteria TRUE, in both
                    // modes.
                    if (StringUtils.inArray(approvalTables, objectName, true)) {
                        requestContext.setOutput("other:partialCriteria", "TRUE");
                    }

                    requestContext.setOutput("BaseCatalogName", baseCatalogName);
                    requestContext.setOutput("BaseSchemaName", baseSchemaName);
                    row = requestContext.createRecord();
                    row.putAll(requestContext.getOutput());
                    newrows.add(row);
                    requestContext.clearOutput();
                }
            }

            return newrows;
        }
    }

    /**
     * True when objectName:colName passes the keyColumnSpecs lookup. Otherwise only the first
     * field counts, and only on tables that have no entry in keyColumnSpecs.
     */
    private boolean isRelationKeyField(String objectName, String colName, boolean isFirstField) throws SchemaException     {
        return StringUtils.inArray(keyColumnSpecs,
                objectName + ":" + colName, true) || isFirstField && !isRateTable(
                objectName);
    }

    /**
     * True when the table has a GETDELETEKEY column in keyFields and colName matches it ignoring
     * case. Example: for vendor the map holds vendorid, so VENDORID gives true and RECORDNO gives
     * false. A table with no such spec always gives false.
     */
    private boolean isGetDeleteKeyField(String colName, String objectName, Hashtable<String, String> keyFields) {
        return keyFields
                .containsKey(objectName.toLowerCase()) ? StringUtils
                .equalsIgnoreCase(keyFields.get(objectName
                        .toLowerCase()), colName
                        .toLowerCase()) : false;
    }

    /**
     * Decides key status in a fixed order. First comes Glaccountbalance's period column, then a
     * RecordNo first field except on Contractusage and Contractallocationforbundle, then, for
     * tables with a GETDELETEKEY spec, only that column. Tables without such a spec fall through
     * to the foreign-key list, then group objects, which are never keys. After that, a first-field
     * name column counts when RecordNo leads, or an id column when it does not. Example: on
     * vendor, RECORDNO at position 0 and VENDORID are keys.
     */
    private boolean isKeyField(String objectName, String colName, Hashtable<String, String> keyFields, boolean isFirstField, boolean recordNoFirst) throws SchemaException     {
        boolean foreignKeyTable = isForeignKeyTable(objectName);
        boolean groupObject = this.isGroupObject(objectName);
        boolean isKeyField = false;
        if (StringUtils.equalsIgnoreCase("Glaccountbalance", objectName) && StringUtils
                .equalsIgnoreCase(colName, "period")) {
            isKeyField = true;
        } else if (isFirstField && colName.equalsIgnoreCase("Recordno") && !objectName
                .equalsIgnoreCase("Contractusage") && !objectName
                .equalsIgnoreCase("Contractallocationforbundle")) {
            isKeyField = true;
        } else if (keyFields.containsKey(objectName.toLowerCase())) {
            if (StringUtils.equalsIgnoreCase(keyFields.get(objectName
                    .toLowerCase()), colName)) {
                isKeyField = true;
            }
        } else {
            if (foreignKeyTable) {
                return isForeignKeyColumn(objectName, colName);
            }

            if (groupObject) {
                return false;
            }

            if (isFirstField && colName.equalsIgnoreCase("name") && recordNoFirst) {
                isKeyField = true;
            } else if (!recordNoFirst && colName.equalsIgnoreCase("id")) {
                isKeyField = true;
            }
        }

        return isKeyField;
    }

    /**
     * useLegacy picks which list is searched: groupObjects when true, detailObjects when false.
     * The match ignores case, so ItemGroup is found in either list, while GLRESOLVE is a group
     * object only in legacy mode.
     */
    public boolean isGroupObject(String objectName) throws SchemaException     {
        if (!this.useLegacy) {
            for (String objName : detailObjects) {
                if (objectName.equalsIgnoreCase(objName)) {
                    return true;
                }
            }
        } else {
            for (String objName : groupObjects) {
                if (objectName.equalsIgnoreCase(objName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when objectName, ignoring case, equals the table part before ":" of any
     * foreignKeyColumns entry; for example, Customer matches CUSTOMER:RECORDNO. Every entry must
     * contain a colon, or substring would throw.
     */
    public static boolean isForeignKeyTable(String objectName) throws SchemaException     {
        for (String objColumn : foreignKeyColumns) {
            if (objectName.equalsIgnoreCase(objColumn
                    .substring(0, objColumn.indexOf(":")))) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when objectName, ignoring case, equals the table part before ":" of any keyColumnSpecs
     * entry, such as Department or Track.
     */
    public static boolean isRateTable(String objectName) throws SchemaException     {
        for (String spec : keyColumnSpecs) {
            if (StringUtils.equalsIgnoreCase(objectName, spec
                    .substring(0, spec.indexOf(":")))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the objectName:columnName pair in foreignKeyColumns, for example
     * CUSTOMER:CUSTOMERID. isKeyField relies on it for tables that have foreign-key entries but no
     * GETDELETEKEY spec.
     */
    public static boolean isForeignKeyColumn(String objectName, String columnName) {
        return StringUtils
                .inArray(foreignKeyColumns, objectName + ":" + columnName, true);
    }

    /**
     * number and currency map to decimal, integer maps to long, and base64_encoded, text or any
     * key field maps to string; everything else passes through. The integer test comes first, so
     * an integer key stays long. Example: ("date", false) gives date, and ("date", true) gives
     * string. A null datatype throws.
     */
    public String mapDataType(String datatype, boolean isKeyField) {
        if (!datatype.equalsIgnoreCase("number") && !datatype
                .equalsIgnoreCase("currency")) {
            if (datatype.equalsIgnoreCase("integer")) {
                return "long";
            } else if (!datatype.equalsIgnoreCase("base64_encoded") && !isKeyField && !datatype
                    .equalsIgnoreCase("text")) {
                return datatype;
            } else {
                return "string";
            }
        } else {
            return "decimal";
        }
    }

    /**
     * Must run after all characters have arrived, because it checks the accumulated responseBuffer
     * as a whole against this object's context.
     */
    public void parseBuffered() throws SchemaException     {
        this.handleResponse(this.responseBuffer.toString(), this.context);
    }

    /**
     * Asks the decoder to flush with true. A failure is not thrown but stored in pendingException,
     * the same way onBytes handles decoding failures.
     */
    public void flushDecoder() {
        try {
            this.decoder.flush(true);
        } catch (Exception ex) {
            this.pendingException = new SchemaException("", ex.getMessage());
        }

    }

    @Override
    public void a(int code, String text) {
    }

    @Override
    public void a(String name, int code, String text) {
    }

    @Override
    public void b(int code, String text) {
    }

    @Override
    public void c(int code, String text) {
    }

    @Override
    public void c(String name, String value) {
    }

    @Override
    public void a(String name, boolean[] flags) {
    }

    @Override
    public void a(byte[] data, String name, String value, String extra, boolean[] flags) {
    }

    @Override
    public void c(String text) {
    }

    @Override
    public void a(String name, String value, String prefix, String namespace, String extra, boolean flag) {
    }

    @Override
    public void b(int code) {
    }

    @Override
    public void b(String name, int code, String text) {
    }

    @Override
    public void a(int code, String name, String value) {
    }

    @Override
    public void a(int code) {
    }

    /**
     * Only a call with event equal to 1 feeds the decoder, and it always passes the whole
     * buffer. A failure is kept in pendingException with only its message and is raised later by
     * handleResponse.
     */
    @Override
    public void onBytes(int event, long total, int index, byte[] buffer) {
        if (event == 1) {
            try {
                this.decoder.decode(buffer, 0, buffer.length);
            } catch (Exception ex) {
                this.pendingException = new SchemaException("",
                        ex.getMessage());
            }
        }

    }

    @Override
    public void onCharacters(char[] buffer, int start, int length) throws Exception {
        // Each chunk is kept in responseBuffer before it is written on, so parseBuffered sees the
        // same text the writer received. The chosen writer must have been assigned, or the write
        // throws a NullPointerException.
        this.responseBuffer.append(buffer, start, length);
        if (this.useAltWriter) {
            this.altXmlWriter.write(buffer, start, length);
        } else {
            this.xmlParser.write(buffer, start, length);
        }

    }

    /**
     * Upper-case table names, each given without a column part.
     */
    public static final String[] knownTables = new String[] {
            "ACCTTITLEBYLOC", "APADVANCE", "APADVANCEITEM", "APDETAIL", "APPYMTENTRY", "APRECORD",
            "APPROVALPOLICY", "APPROVALPOLICYDETAILS", "APPROVALRULE", "APPROVALRULEDETAIL", "ARADVANCEITEM",
            "ARDETAIL", "ARRECORD", "AUDUSERTRAIL", "BANKACCOUNT", "BILLABLEEXPENSES", "BILLINGTEMPLATE",
            "CHECKLAYOUT", "CLOSEBOOKS", "CMDETAIL", "CMRECORD", "CNSACCOUNT", "CNSPERIOD", "COMPANYPREF",
            "DOCRECALLS", "DOCUMENTENTRYTRACKDETAIL", "DOCUMENTPARINVGL", "DOCUMENTPARPRGL", "DOCUMENTPARSUBTOTAL",
            "EEDETAIL", "EERECORD", "EXPENSESAPPROVAL", "FINANCIALACCOUNT", "GLDOCDETAIL", "GLJOURNAL", "IERELATION",
            "INVDOCUMENTPARTOTALS", "INVRECURDOCUMENT", "ITEMVENDOR", "KITCOSTING", "OPENBOOKS", "PORECURDOCUMENT",
            "PRENTRY", "PROJECTTOTALS", "PRTAXENTRY", "PSADOCUMENT", "REPORTINGAC", "REPORTINGACHEADER", "SEMINAR",
            "SUBSIDIARY", "TAXADJJRNL", "TIMESHEETAPPROVAL", "WFPMBATCH", "ALLOCATIONITEMPRICELIST",
            "ALLOCATIONPRICELIST", "CONTRACTBILLINGTEMPLATE", "CONTRACTBILLINGTEMPLATEENTRY",
            "CONTRACTDETEAILEXPENSEDETAIL", "CONTRACTEXPENSE", "CONTRACTEXPENSE2SCHUEDLE", "CONTRACTEXPENSEDETAIL",
            "CONTRACTEXPENSEGLCONFIG", "CONTRACTEXPENSESCHEDULE", "CONTRACTEXPENSESCHEDULEENTRY",
            "CONTRACTEXPENSETEMPLATE", "CONTRACTITEMPRCLSTENTYTIER", "CONTRACTITEMPRICELIST",
            "CONTRACTITEMPRICELISTENTRY", "CONTRACTPRICELIST", "CONTRACTREVENUEGLCONFIG", "CONTRACTREVENUETEMPLATE",
            "CONTRACTUSAGEBILLING", "CONTRACTSCHFORECAST", "CUSTAGING", "REVRECTEMPLENTRY", "VENDAGING", "SUMMARYBYENTITY",
            "ARPYMTENTRY", "CONTRACTRSLVADDLDATA", "TASKNGROUPPICK", "INVRECURSUBTOTALS", "TASKPICK", "COSTCHANGEHISTORY",
            "RATETABLE", "RATETABLEAPENTRY", "RATETABLEGLENTRY", "RATETABLEEXPENSEENTRY", "RATETABLECCENTRY",
            "RATETABLEPOENTRY", "RATETABLETSENTRY", "BUDGETHEADER", "GLBUDGET"
    };
    public static final String[] rateTables = new String[] {
            "RATETABLE", "RATETABLEAPENTRY", "RATETABLEGLENTRY", "RATETABLEEXPENSEENTRY", "RATETABLECCENTRY", "RATETABLEPOENTRY", "RATETABLETSENTRY"
    };
    /**
     * Entries take the form TABLE:COLUMN. Both builders look up objectName:colName here with
     * indexOfName ignoring case, so PROJECT:Rpes also matches Project:RPES.
     */
    public static final String[] excludedColumns = new String[] {
            "APBILLPAYMENT:RECORD_URL", "EEXPENSESPAYMENT:RECORD_URL", "GLACCTGRPHIERARCHY:RECORD_URL",
            "PROJECT:Rpes", "GLACCOUNT:RSEMINAR_PACKAGE", "GLDOCDETAIL:RECORD_URL", "GLRESOLVE:RECORD_URL",
            "RECURDOCUMENTENTRY:VENDORID", "RECURDOCUMENTENTRY:VENDORNAME", "RECURDOCUMENTENTRY:EMPLOYEEID",
            "RECURDOCUMENTENTRY:EMPLOYEENAME", "RECURDOCUMENTENTRY:CUSTOMERDIMKEY", "RECURDOCUMENTENTRY:CUSTOMERID",
            "RECURDOCUMENTENTRY:CUSTOMERNAME", "RECURDOCUMENTENTRY:VENDORDIMKEY", "RECURDOCUMENTENTRY:EMPLOYEEDIMKEY",
            "RECURDOCUMENTENTRY:CLASSDIMKEY", "RECURDOCUMENTENTRY:CLASSID", "RECURDOCUMENTENTRY:CLASSNAME",
            "RECURDOCUMENTENTRY:CONTRACTDIMKEY", "RECURDOCUMENTENTRY:CONTRACTID", "RECURDOCUMENTENTRY:CONTRACTNAME",
            "ARINVOICE:RSEMINAR_REGISTRATION", "CUSTOMER:RATTENDEE", "CUSTOMER:RMISC_SUPPORTING_DOCUMENT",
            "SODOCUMENT:RECORD_URL", "ITEM:RSEMINAR_PACKAGE", "LOCATION:RSEMINAR", "VENDOR:RMISC_SUPPORTING_DOCUMENT",
            "CONTRACTITEMPRICELISTENTRY:RECORD_URL", "CUSTOMERVISIBILITY:RECORD_URL", "EXCHANGERATETYPES:RECORD_URL",
            "USERROLES:RECORD_URL", "VENDORVISIBILITY:RECORD_URL", "APRELEASEABLERECORD:RECORD_URL",
            "COSTTYPEPICK:RECORD_URL", "DEGLPOSTING:RECORD_URL", "DEGLSUBTOTALPOSTING:RECORD_URL",
            "DUNNINGNOTICE:RECORD_URL", "GLIETPOSTING:RECORD_URL", "PRIORPERIODCOGSPOSTING:RECORD_URL",
            "ROLEGROUPS:RECORD_URL"
    };
    /**
     * Searched by isGroupObject when useLegacy is true. isKeyField stops at this check for tables
     * with no GETDELETEKEY spec and no foreign-key entries, and leaves their remaining columns as
     * non-key.
     */
    public static final String[] groupObjects = new String[] {
            "APADJUSTMENTITEM", "ACTIVITYLOG", "APBILLITEM", "APIUSAGEDETAIL", "APPAYMENTITEM", "APRECURBILLENTRY",
            "ARADJUSTMENTITEM", "ARINVOICEITEM", "ARINVOICEPAYMENT", "ARPAYMENTITEM", "ARRECURINVOICEENTRY",
            "ALLOCATIONENTRY", "BANKFEEENTRY", "BANKFEE", "CCTRANSACTIONENTRY", "CHARGEPAYOFFENTRY",
            "CHARGEPAYOFF", "CREDITCARDFEEENTRY", "CREDITCARDFEE", "DEPOSITENTRY", "EEXPENSESITEM",
            "EPPAYMENTITEM", "EXCHANGERATEENTRY", "EXPENSEADJUSTMENTSITEM", "FUNDSTRANSFER",
            "FUNDSTRANSFERENTRY", "GLDETAIL", "GLENTRY", "GLRESOLVE", "INVDOCUMENTENTRY", "INVPRICELISTENTRY",
            "ROLEUSERS", "OTHERRECEIPTSENTRY", "PODOCUMENTENTRY", "POPRICELISTENTRY", "PSADOCUMENTENTRY",
            "RECURDOCUMENTENTRY", "RECURGLENTRY", "SODOCUMENTENTRY", "SOPRICELISTENTRY", "STKITDOCUMENTENTRY",
            "TIMESHEETENTRY", "TRANSTMPLENTRY", "UOMDETAIL", "ADVAUDITHISTORY", "AUDITHISTORY", "CLASSGROUP",
            "DEPARTMENTGROUP", "LOCATIONENTITY", "EXCHANGERATETYPES", "ENTITYACCTDEFAULT", "ENTITYACCTOVERRIDE",
            "LOCATIONGROUP", "JOBQUEUERECORD", "USERGROUP", "MEMBERUSERGROUP", "ROLEGROUPS", "USERRIGHTS",
            "USERRESTRICTION", "GLACCOUNTBALANCE", "GLACCTGRPHIERARCHY", "ACHBANK", "ITEMGLGROUP", "ITEMGROUP",
            "CONTRACTMEAPRICELIST", "ACCOUNTBALANCE"
    };
    /**
     * Searched by isGroupObject in place of groupObjects when useLegacy is false.
     */
    public static final String[] detailObjects = new String[] {
            "APADJUSTMENTITEM", "APPYMTDETAIL", "APPAYMENTREQUEST", "APBILLBATCH", "APTERM", "APBILLITEM", "APRECURBILL",
            "APRECURBILLENTRY", "VENDORGROUP", "VENDTYPE", "ARADJUSTMENTITEM", "ARPAYMENT", "ARINVOICEBATCH", "ARTERM",
            "CUSTOMERGROUP", "CUSTTYPE", "CUSTOMEREMAILTEMPLATE", "ARRECURINVOICE", "ARRECURINVOICEENTRY", "ACHBANK",
            "BANKFEE", "BANKFEEENTRY", "CREDITCARD", "CCTRANSACTION", "CCTRANSACTIONENTRY", "CHARGEPAYOFF", "CHARGEPAYOFFENTRY",
            "CHECKINGACCOUNT", "CHECKINGACCOUNTRECONCILIATION", "CREDITCARDFEE", "CREDITCARDFEEENTRY", "DEPOSIT", "DEPOSITENTRY",
            "FUNDSTRANSFER", "FUNDSTRANSFERENTRY", "OTHERRECEIPTS", "OTHERRECEIPTSENTRY", "SAVINGSACCOUNT", "CLASSGROUP",
            "DEPARTMENTGROUP", "LOCATIONENTITY", "LOCATIONGROUP", "EXCHANGERATETYPES", "EXCHANGERATEENTRY", "JOBQUEUERECORD",
            "ROLES", "ROLEASSIGNMENT", "ROLEPOLICYASSIGNMENT", "USERGROUP", "USERGROUPMEMBER", "ROLEGROUPS", "USERRIGHTS",
            "ROLEUSERS", "USERRESTRICTION", "APRETAINAGERELEASEENTRY", "APRETAINAGERELEASEENTRY", "CONTRACTITEMPRICELISTENTRY",
            "CONTRACTITEMPRCLSENTYTIER", "CONTRACTBILLINGTEMPLATEENTRY", "CONTRACTBILLINGSCHEDULE", "CONTRACTGROUP",
            "GENINVOICEPREVIEWLINE", "CONTRACTREVENUESCHEDULE", "CONTRACTREVENUE2SCHEDULE", "CONTRACTMEAPRICELIST",
            "CONTRACTMEAITEMPRICELIST", "CONTRACTMEAITEMPRICELISTENTRY", "DDSJOB", "EMPLOYEEGROUP", "EMPLOYEETYPE",
            "EXPENSEADJUSTMENTSITEM", "EXPENSEADJUSTMENTTYPE", "EPPAYMENT", "EPPAYMENTREQUEST", "GLACCTALLOCATIONRUN",
            "GLACCOUNTBALANCE", "GLACCTGRPHIERARCHY", "ACCTTITLEBYLOC", "GLDETAIL", "GLENTRY", "ALLOCATIONENTRY",
            "AISLE", "AVAILABLEINVENTORY", "INVENTORYTOTALDETAIL", "INVDOCUMENTPARAMS", "INVDOCUMENTENTRY",
            "INVDOCUMENTSUBTOTALS", "ITEMGLGROUP", "ITEMGROUP", "ITEMTAXGROUP", "ITEMWAREHOUSEINFO", "INVPRICELIST",
            "PRODUCTLINE", "ICROW", "UOM", "UOMDETAIL", "WAREHOUSEGROUP", "SODOCUMENTPARAMS", "SOSUBTOTALTEMPLATE",
            "SODOCUMENT", "SODOCUMENTENTRY", "SODOCUMENTSUBTOTALS", "SOPRICELIST", "SORECURDOCUMENT",
            "PTAPPLICATION", "EARNINGTYPE", "POSITIONSKILL", "PROJECTGROUP", "PROJECTRESOURCES", "PROJECTSTATUS",
            "PROJECTTYPE", "TASKRESOURCES", "TIMETYPE", "TRANSACTIONRULE", "POPRICELIST", "POSUBTOTALTEMPLATE",
            "PODOCUMENT", "PODOCUMENTENTRY", "PODOCUMENTSUBTOTALS", "TAXDETAIL", "TAXRECORD", "TAXSOLUTION"
    };
    /**
     * TABLE:COLUMN pairs. isForeignKeyTable reads the part before the colon and isForeignKeyColumn
     * reads the whole pair, so each entry needs a colon.
     */
    public static final String[] foreignKeyColumns = new String[] {
            "AISLE:AISLEID", "ALLOCATION:RECORDNO", "ALLOCATION:ALLOCATIONID", "APBILLPAYMENT:RECORDNO",
            "APIUSAGEDETAIL:RECORDNO", "APIUSAGEDETAIL:FUNCTION", "BIN:BINID", "BUDGETHEADER:BUDGETID",
            "GLBUDGETHEADER:RECORDNO", "GLBUDGETHEADER:BUDGETID", "CLASS:CLASSID", "CLASS:RECORDNO",
            "CREDITCARD:CARDID", "CUSTOMER:RECORDNO", "CUSTOMER:CUSTOMERID", "EEACCOUNTLABEL:ACCOUNTLABEL",
            "EMPLOYEE:EMPLOYEEID", "EXPENSEPAYMENTTYPE:NAME", "GAAPADJJRNL:TITLE", "GLACCOUNT:RECORDNO",
            "GLACCTGRP:RECORDNO", "ICROW:ROWKEY", "INVPRICELIST:NAME", "ITEM:RECORDNO", "JOURNAL:TITLE",
            "POPRICELIST:NAME", "POSITIONSKILL:NAME", "PRODUCTLINE:PRODUCTLINEID", "PROJECT:RECORDNO",
            "PROJECT:PROJECTID", "SOPRICELIST:RECORDNO", "STATACCOUNT:RECORDNO", "STATJOURNAL:TITLE",
            "TRANSACTIONRULE:NAME", "TRXCURRENCIES:CODE", "UOM:NAME", "USERADJJRNL:TITLE",
            "WAREHOUSE:WAREHOUSEID", "ACCTLABELTAXGROUP:NAME", "APTERM:NAME", "ARTERM:NAME",
            "ATTENDEE:ID", "AUDITHISTORY:ID", "AUDITHISTORY:OBJECTKEY", "BILLING_CONTACT:ID",
            "CHECKINGACCOUNT:BANKACCOUNTID", "CUSTOMERVISIBILITY:CUSTOMERID", "CUSTTYPE:NAME",
            "DEPARTMENT:RECORDNO", "EEXPENSES:RECORDID", "EEXPENSESPAYMENT:PAYMENTKEY",
            "EEXPENSESPAYMENT:PAYITEMKEY", "EMPLOYEETYPE:NAME", "EXCHANGERATE:RECORDNO",
            "EXCHANGERATETYPES:ID", "EXPENSEADJUSTMENTS:RECORDID", "ITEMTAXGROUP:RECORDNO",
            "LOCATION:RECORDNO", "MISC_SUPPORTING_DOCUMENT:ID", "POAPPROVALRULESET:RULESETNAME",
            "PROJECTSTATUS:NAME", "PROJECTTYPE:RECORDNO", "ROLEGROUPS:ROLEKEY", "ROLEUSERS:ROLEKEY",
            "ROLEUSERS:USERKEY", "SAVINGSACCOUNT:RECORDNO", "SEMINAR:ID", "SEMINAR_PACKAGE:ID",
            "SEMINAR_REGISTRATION:ID", "SESSION:ID", "SPEAKER:ID", "SPONSOR:ID", "TAXGROUP:NAME",
            "TRACK:ID", "USERINFO:RECORDNO", "USERROLES:ROLENAME", "USERROLES:USERID",
            "VENDORVISIBILITY:VENDORID", "VENDTYPE:NAME", "VENDTYPE:RECORDNO", "VENUE:ID",
            "REPORTINGPERIOD:Recordno", "ACTIVITYLOG:RECORDNO", "ACTIVITYLOG:OBJ_ID",
            "PODOCUMENT:RECORDNO", "CONTACT:CONTACTNAME", "GLACCTGRPPURPOSE:RECORDNO",
            "APACCOUNTLABEL:ACCOUNTLABEL"
    };
    /**
     * TABLE:COLUMN pairs read by isRelationKeyField, where a listed column is a delete key.
     * isRateTable also reads them, and a listed table's first field is then not a delete key by
     * default.
     */
    private static final String[] keyColumnSpecs = new String[] {
            "DEPARTMENT:RECORDNO", "LOCATION:RECORDNO", "USERINFO:RECORDNO", "GLACCTGRPPURPOSE:RECORDNO",
            "REPORTINGPERIOD:RECORDNO", "SAVINGSACCOUNT:RECORDNO", "APACCOUNTLABEL:ACCOUNTLABEL",
            "ITEMTAXGROUP:RECORDNO", "TRACK:ID", "PROJECTTYPE:RECORDNO"
    };
    public static final String[] relatedTables = new String[] {
            "CONTACT", "DEPARTMENT", "GLACCTGRPPURPOSE", "GLBATCH", "APACCOUNTLABEL", "APADJUSTMENT", "APPYMT",
            "APBILL", "ARADJUSTMENT", "ARINVOICE", "PODOCUMENTPARAMS", "WAREHOUSE", "OBSPCTCOMPLETED", "TASK",
            "TIMESHEET", "CONTRACTITEMPRICELIST", "CONTRACTDETAIL"
    };
    public static final String[] documentTables = new String[] {
            "SODOCUMENT", "PODOCUMENT", "INVDOCUMENT", "SODOCUMENTSUBTOTALS", "PODOCUMENTSUBTOTALS", "INVDOCUMENTSUBTOTALS"
    };
    public static final String[] documentEntryTables = new String[] {
            "SODOCUMENTENTRY", "PODOCUMENTENTRY", "INVDOCUMENTENTRY"
    };
    /**
     * Tables whose rows in buildFieldMetadata get other:partialCriteria TRUE.
     */
    public static final String[] approvalTables = new String[] {
            "GLBATCH", "PODOCUMENTAPPROVAL"
    };

    /**
     * requestQueue exists only after configureRequest. An object that is not a RequestItem fails
     * the cast with a ClassCastException.
     */
    public void enqueue(Object request) {
        this.requestQueue.add((RequestItem)request);
    }

    /**
     * The shared static table is cleared and written again on every call, so the setup entries of
     * an earlier call do not remain. Example: (GLBatch, false) gives ENTRIES, and a table with no
     * entry gives "".
     */
    public static synchronized String getEntriesTableName(String tableName, boolean setup) {
        relatedEntriesTables.clear();
        relatedEntriesTables.put("timesheet", "TIMESHEETENTRIES");
        relatedEntriesTables.put("glbatch", "ENTRIES");
        relatedEntriesTables.put("sodocument", "SODOCUMENTENTRIES");
        relatedEntriesTables.put("podocument", "PODOCUMENTENTRIES");
        relatedEntriesTables.put("allocation", "ALLOCATIONENTRIES");
        relatedEntriesTables.put("apbill", "APBILLITEMS");
        relatedEntriesTables.put("arinvoice", "ARINVOICEITEMS");
        relatedEntriesTables.put("glbudgetheader", "GLBUDGETITEMS");
        relatedEntriesTables.put("vendor", "VENDORBANKFILEDETAILS");
        relatedEntriesTables.put("glacctgrp", "GLACCTRANGES");
        // The setup entries are added after the base ones, so they replace two of them: glbatch
        // becomes GLENTRIES and arinvoice becomes invoiceitems. Example: (ARInvoice, false) gives
        // ARINVOICEITEMS, and (ARInvoice, true) gives invoiceitems.
        if (setup) {
            relatedEntriesTables.put("aprecurbill", "APRECURBILLENTRIES");
            relatedEntriesTables.put("aradjustment", "ARADJUSTMENTITEMS");
            relatedEntriesTables.put("arrecurinvoice", "ARRECURINVOICEENTRIES");
            relatedEntriesTables.put("bankfee", "BANKFEEENTRIES");
            relatedEntriesTables.put("cctransaction", "CCTRANSACTIONENTRIES");
            relatedEntriesTables.put("chargepayoff", "CHARGEPAYOFFENTRIES");
            relatedEntriesTables.put("creditcardfee", "CREDITCARDFEEENTRIES");
            relatedEntriesTables.put("deposit", "DEPOSITENTRIES");
            relatedEntriesTables.put("fundstransfer", "FUNDSTRANSFERENTRIES");
            relatedEntriesTables.put("otherreceipts", "OTHERRECEIPTSENTRIES");
            relatedEntriesTables.put("pjestimate", "PJESTIMATEENTRIES");
            relatedEntriesTables.put("contractbillingschedule", "CONTRACTBILLINGSCHEDULEENTRIES");
            relatedEntriesTables.put("geninvoicepreview", "GENINVOICEPREVIEWLINES");
            relatedEntriesTables.put("expenseadjustments", "EXPENSEADJUSTMENTSITEMS");
            relatedEntriesTables.put("glbatch", "GLENTRIES");
            relatedEntriesTables.put("allocation", "ALLOCATIONENTRIES");
            relatedEntriesTables.put("invdocument", "INVDOCUMENTENTRIES");
            relatedEntriesTables.put("arinvoice", "invoiceitems");
        }

        // The lookup lower-cases the table name to match the lower-case keys above.
        if (relatedEntriesTables.containsKey(tableName.toLowerCase())) {
            if (setup) {
                relatedEntriesTables.put("arinvoice", "invoiceitems");
            }

            return relatedEntriesTables.get(tableName.toLowerCase());
        } else {
            return "";
        }
    }

    /**
     * Returns SubtotalAggregate for sodocument in any letter case and "" for every other table.
     * The table is filled only when it is empty, on first use.
     */
    public static String getSubtotalAggregateName(String tableName) {
        if (subtotalAggregates.size() == 0) {
            subtotalAggregates.put("sodocument", "SubtotalAggregate");
        }

        return subtotalAggregates.containsKey(tableName.toLowerCase()) ? subtotalAggregates.get(tableName.toLowerCase()) : "";
    }

    // Maps the table to the column whose spec carries a "_" suffix (the _GETDELETEKEY column).
    protected Hashtable<String,String> getTableKeyMap(String objectName) throws SchemaException     {
        Hashtable<String, String> keyFields = new Hashtable();
        // The map gets at most one entry, keyed by the lower-case table name, so a table with two
        // specs containing "_" would keep the last.
        String[] cols = tableKeyColumns.get(objectName.toLowerCase());
        if (cols == null) {
            return keyFields;
        } else {
            for (String col : cols) {
                String[] token = StringUtils.split(col, ",");
                // Example: "VendorId_GETDELETEKEY,VARCHAR" splits to the token
                // VendorId_GETDELETEKEY, and its part before "_" gives vendor mapped to vendorid.
                // Specs like "Recordno,BIGINT" have no "_" and add nothing.
                if (StringUtils.contains(token[0], "_", true)) {
                    String[] parts = StringUtils.split(token[0], "_");
                    keyFields.put(objectName.toLowerCase(), parts[0].toLowerCase());
                }
            }

            return keyFields;
        }
    }

    /**
     * Called only by the two builders, each holding the tableKeyColumns lock, and only while the
     * map is empty. Keys are lower case because every lookup lower-cases the table name. Each spec
     * names a column and its type. A spec whose column ends in _GETDELETEKEY marks the column that
     * getTableKeyMap and isGetDeleteKeyField use, and foreign-key generation skips it.
     */
    private void initKeyColumns() {
        // Warehouse has a plain Recordno key plus Name as its delete-key column, so a related
        // WAREHOUSE yields only a Warehouse_recordno foreign-key column.
        tableKeyColumns.put("warehouse",
                new String[] {"Recordno,BIGINT", "Name_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("attendee", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("billing_contact", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("misc_supporting_document",
                new String[] {"Id,BIGINT"});
        tableKeyColumns.put("seminar_package", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("seminar_registration",
                new String[] {"Id,BIGINT"});
        tableKeyColumns.put("session", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("speaker", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("sponsor", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("track", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("venue", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("apadjustment", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("apbill", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("apbillpayment",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("aradjustment", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arinvoice", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arinvoicepayment",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arpaymentitem", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("class",
                new String[] {"Recordno,BIGINT", "Classid_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("cnsacctbal", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("customer", new String[] {"Recordno,BIGINT",
                "CustomerId_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("department", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("eexpenses", new String[] {"Recordid,VARCHAR"});
        tableKeyColumns.put("employee",
                new String[] {"recordno,BIGINT",
                        "employeeid_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("glbatch", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("invdocument", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("item", new String[] {"Recordno,BIGINT",
                "itemid_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("location", new String[] {"Recordno,BIGINT",
                "locationid_GETDELETEKEY,VARCHAR"});
        // The foreign-key builder reads only the first two parts of a four-part spec, so Projectid
        // here is not emitted. The second spec still makes projectid the delete-key column.
        tableKeyColumns.put("project",
                new String[] {"Recordno,BIGINT,Projectid,VARCHAR",
                        "Projectid_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("trxcurrencies", new String[] {"Code,VARCHAR"});
        tableKeyColumns.put("userinfo", new String[] {"Recordno,BIGINT",
                "loginid_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("vendor",
                new String[] {"Recordno,BIGINT", "VendorId_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("task", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("timesheetentry", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("allocation", new String[] {"Recordno,VARCHAR",
                "allocationid_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("apaccountlabel", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("contact", new String[] {"Contactname,VARCHAR",
                "ContactName_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("statjournal", new String[] {"Title,VARCHAR"});
        tableKeyColumns.put("recurdocumententry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("gaapadjjrnl", new String[] {"Title,VARCHAR"});
        tableKeyColumns.put("invoicerun", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("recurglbatch", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("recurglentry", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("stkitdocument", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("budgetheader", new String[] {"Budgetid,VARCHAR"});
        tableKeyColumns.put("glbudget", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("revrectemplmilestone",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("activitylog",
                new String[] {"Recordno,BIGINT,Obj_id,BIGINT"});
        tableKeyColumns.put("comments", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("journal", new String[] {"Title,VARCHAR"});
        tableKeyColumns.put("invpricelistentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("sopricelistentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("popricelistentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctgrp", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("acctrange", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctgrpmember",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glcompgrpmember",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glcoacatmember",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("employeeentitycontacts",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("bin", new String[] {"Binid,VARCHAR"});
        tableKeyColumns.put("itemcomponent", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("taxgroup", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("acctlabeltaxgroup", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("eeaccountlabel",
                new String[] {"Accountlabel,VARCHAR"});
        tableKeyColumns.put("userroles",
                new String[] {"Rolename,VARCHAR,Userid,VARCHAR"});
        tableKeyColumns.put("customervisibility",
                new String[] {"Customerid,VARCHAR"});
        tableKeyColumns.put("vendorvisibility", new String[] {"Vendorid,VARCHAR"});
        tableKeyColumns.put("territorygroup",
                new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("territorygrpmember",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("employeepositionskill",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("outofoffice", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("employeeoutofoffice",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("transtmplentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("porecursubtotals",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("sorecursubtotals",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("transactionruledetail",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("projecttransactionrule",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("expensepaymenttype",
                new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("poapprovalpolicy",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("poapprovaldelegatedetail",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("poapprovalruleset",
                new String[] {"Rulesetname,VARCHAR"});
        tableKeyColumns.put("sosubtotaltemplatedetail",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("posubtotaltemplatedetail",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("apapprovalpolicy", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("apapprovalruleset",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("interentitysetup", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("entityacctdefault",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("entityacctoverride",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("expenseadjustments",
                new String[] {"Recordid,VARCHAR"});
        tableKeyColumns.put("transtmplbatch", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("useradjbook", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("useradjjrnl", new String[] {"Title,VARCHAR"});
        tableKeyColumns.put("apiusagedetail",
                new String[] {"Recordno,BIGINT,Function,VARCHAR"});
        tableKeyColumns.put("emailtemplate", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glbudgetheader",
                new String[] {"Recordno,BIGINT,Budgetid,VARCHAR",
                        "Budgetid_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("initopenitems", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("partnerfieldmap",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("apiusagesummary",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("appymt", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contract",
                new String[] {"Recordno,BIGINT", "ContractId_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("contractdetail", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractrevenuescheduleentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractbillingscheduleentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractexpense2schedule",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractcompliancetaskitem",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractcompliancetask",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("note", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractbillingtemplate",
                new String[] {"Recordno,BIGINT", "Name_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("contractcompliancenote",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractresolve", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractmeabundle", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractmeabundleentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("dropshiphistory", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("memberusergroup", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("customrolepolassignment",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractallocationdetail",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractmrrresolve",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("renewalpricingoverride",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("audithistory",
                new String[] {"Objectkey,VARCHAR,Id,VARCHAR"});
        tableKeyColumns.put("contractnegativebilling",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractnegativebillingentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("geninvoiceprebillheader",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("geninvoiceprebillline",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("geninvoicepreview", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("geninvoicepreviewheader",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("geninvoicerun", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("geninvoicefilters",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractrevenuetemplateentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("ictransfer", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("ictransferitem", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("scitemglgroup", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("scpurchasingdoc", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("obspctcompleted",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("invhlthrun", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("bankacctrecon", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("landedcosthistory",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("replenishment", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("reportingperiod",
                new String[] {"Recordno,BIGINT",
                        "Recordno_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("cogsclosedje", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glaccount",
                new String[] {"Recordno,BIGINT",
                        "accountno_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("glacctallocation",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationsource",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationbasis",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationtarget",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationreverse",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationgrp",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationgrpmember",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationsourceadjbooks",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctallocationbasisadjbooks",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("journalseqnum", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("journalseqnumentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("costtype", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("costtypegroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("costtypegrpmember",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("standardcosttype",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("standardtask", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("replenishforecast",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("bankaccttxnfeed",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("bankaccttxnrecord",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("taskgroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("gcbook", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("gcbookentity", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("gcbookelimaccount",
                new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("gcbookacctratetype",
                new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("gcbookadjjournal", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("taskgrpmember", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("productionunits", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("recurglacctallocation",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contracttype", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("replenishforecastdetail",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arpymt", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arpymtentry", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractrslvaddldata",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractacprun", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glacctgrppurpose",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("bankacctreconrecord",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("buytoorderhistory",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("apretainagerelease",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arretainagerelease",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arretainagereleaseentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("iaactivity", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractacprunentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("zone", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("binsize", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("binface", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("iccyclecount", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("iccyclecountentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("creditacctrecon",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("creditacctreconrecord",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("financialinstitution",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("providerpaymentmethod",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("providerbankaccount",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("providervendor", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("inventorytasklist",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("inventoryworkqueue",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("banktxnrule", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("banktxnruleattr",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("banktxnruleset", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("banktxnrulemap", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("banktxnrulerun", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("attachments",
                new String[] {"SupDocId,VARCHAR,AttachmentName,VARCHAR"});
        tableKeyColumns.put("dimensionrelationships",
                new String[] {"SourceDimension,VARCHAR,RelationshipId,VARCHAR"});
        tableKeyColumns.put("dimensions", new String[] {"ObjectName,VARCHAR"});
        tableKeyColumns.put("financialsetup", new String[] {"MultiBook,BIT"});
        tableKeyColumns.put("arpayment", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("eppayment", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glentry", new String[] {"Recordno,BIGINT"});
        // getTableKeyMap reads only the column part of this spec, giving podocument mapped to
        // docno. The foreign-key builder skips the spec because it contains GETDELETEKEY.
        tableKeyColumns.put("podocument",
                new String[] {"Recordno,VARCHAR", "docno_GETDELETEKEY, VARCHAR"});
        tableKeyColumns.put("sodocument", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("vendtype",
                new String[] {"Name,VARCHAR,Recordno,BIGINT"});
        tableKeyColumns.put("apterm", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("arterm", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("creditcard", new String[] {"Cardid,VARCHAR"});
        tableKeyColumns.put("checkingaccount",
                new String[] {"Bankaccountid,VARCHAR"});
        tableKeyColumns.put("savingsaccount",
                new String[] {"Recordno,BIGINT",
                        "BANKACCOUNTID_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("aprecurbill", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("eppaymentrequest",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("exchangeratetypes", new String[] {"Id,BIGINT"});
        tableKeyColumns.put("locationentity", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("projectstatus", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("projecttype",
                new String[] {"Recordno,BIGINT",
                        "name_GETDELETEKEY, VARCHAR"});
        tableKeyColumns.put("sorecurdocument", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("stataccount", new String[] {"Recordno,VARCHAR",
                "accountno_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("taskresources", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("timetype", new String[] {"Recordno,BIGINT",
                "name_GETDELETEKEY, VARCHAR"});
        tableKeyColumns.put("earningtype", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("uom", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("uomdetail", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("invpricelist", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("sopricelist",
                new String[] {"Recordno,BIGINT",
                        "name_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("popricelist", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("allocationentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("employeetype", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("aisle", new String[] {"Aisleid,VARCHAR"});
        tableKeyColumns.put("icrow", new String[] {"Rowkey,VARCHAR"});
        tableKeyColumns.put("productline", new String[] {"Productlineid,VARCHAR"});
        tableKeyColumns.put("itemwarehouseinfo",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("itemtaxgroup",
                new String[] {"Recordno,BIGINT",
                        "name_GETDELETEKEY,VARCHAR"});
        tableKeyColumns.put("locationgroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("departmentgroup",
                new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("vendorgroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("customergroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("projectgroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("employeegroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("classgroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("itemgroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("custtype", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("positionskill", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("aprecurbillentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("transactionrule", new String[] {"Name,VARCHAR"});
        tableKeyColumns.put("arrecurinvoiceentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("arrecurinvoice", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("cctransaction", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("fundstransfer", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("fundstransferentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("ddsjob", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("userrights", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("glbudgetitem", new String[] {"Recordno,BIGINT"});
        // A two-column spec like this one gives a foreign-key column only for its first column,
        // Rolekey.
        tableKeyColumns.put("roleusers",
                new String[] {"Rolekey,BIGINT,Userkey,BIGINT"});
        tableKeyColumns.put("roles", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("usergroup", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractrevenueschedule",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractrevenue2schedule",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractbillingschedule",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractmeapricelist",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractmeaitempricelist",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("contractmeaitempricelistentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("warehousegroup",
                new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("contractgroup", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("rolegroups", new String[] {"Rolekey,BIGINT"});
        tableKeyColumns.put("rolepolicyassignment",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("roleassignment", new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("geninvoicepreviewline",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("userrestriction", new String[] {"Recordno,VARCHAR"});
        tableKeyColumns.put("glacctallocationrun",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("apretainagereleaseentry",
                new String[] {"Recordno,BIGINT"});
        tableKeyColumns.put("ptapplication", new String[] {"Recordno,BIGINT"});
        // Matches the Application column that buildColumnMetadata adds for Subscriptions.
        tableKeyColumns.put("subscriptions", new String[] {"Application,VARCHAR"});
        // isKeyField also marks Glaccountbalance's period column as a key directly, before any
        // other test.
        tableKeyColumns.put("glaccountbalance", new String[] {"Period,VARCHAR"});
    }
}
