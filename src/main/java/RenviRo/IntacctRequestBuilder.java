/*
 * Builds XML request documents for the Intacct Web Services API and runs write statements against
 * it in batches. configure reads the connection and the parsed query from a RequestContext, picks
 * the legacy or new object model, fills the shared requestParams record and prepares a
 * SqlCriteriaBuilder for the statement. The buildRequest overloads all end in
 * buildOperationRequest, which wraps a per-operation function element in control, authentication
 * and content blocks. The item-list helpers send nested READ or SELECT requests through
 * context.execute and embed the returned child rows as XML. executeBatch, readResultRows and
 * buildEntries turn rows into create, update or delete requests, and applyResults writes the
 * outcome back; configure must run first because requestParams starts out null.
 */
package RenviRo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds Intacct Web Services request XML and runs batch write operations.
 */
public class IntacctRequestBuilder {
    private static final String[] intacctObjectNames = new String[] { "ACCTTITLEBYLOC", "APADVANCE",
            "APADVANCEITEM", "APDETAIL", "APPYMTENTRY", "APRECORD", "APPROVALPOLICY",
            "APPROVALPOLICYDETAILS", "APPROVALRULE", "APPROVALRULEDETAIL", "ARADVANCE",
            "ARADVANCEITEM", "ARDETAIL", "ARRECORD", "AUDUSERTRAIL", "BANKACCOUNT",
            "BILLABLEEXPENSES", "BILLINGTEMPLATE", "CHECKLAYOUT", "CLOSEBOOKS", "CMDETAIL",
            "CMRECORD", "CNSACCOUNT", "CNSPERIOD", "COMPANYPREF", "DOCRECALLS",
            "DOCUMENTPARINVGL", "DOCUMENTPARPRGL", "DOCUMENTPARSUBTOTAL", "EEDETAIL",
            "EERECORD", "EXPENSESAPPROVAL", "FINANCIALACCOUNT", "GLDOCDETAIL", "GLJOURNAL",
            "IERELATION", "INVDOCUMENTPARTOTALS", "INVRECURDOCUMENT", "ITEMVENDOR",
            "KITCOSTING", "OPENBOOKS", "PODOCUMENTAPPROVAL", "PORECURDOCUMENT", "PRENTRY",
            "PROJECTTOTALS", "PRTAXENTRY", "PSADOCUMENT", "REPORTINGAC", "REPORTINGACHEADER",
            "SUBSIDIARY", "", "TIMESHEETAPPROVAL", "", "ALLOCATIONITEMPRICELIST",
            "ALLOCATIONPRICELIST", "CONTRACTBILLINGTEMPLATE", "CONTRACTBILLINGTEMPLATEENTRY",
            "CONTRACTDETEAILEXPENSEDETAIL", "CONTRACTEXPENSE", "", "CONTRACTEXPENSEDETAIL",
            "CONTRACTEXPENSEGLCONFIG", "CONTRACTEXPENSESCHEDULE", "CONTRACTEXPENSESCHEDULEENTRY",
            "CONTRACTEXPENSETEMPLATE", "CONTRACTITEMPRCLSTENTYTIER",
            "CONTRACTITEMPRICELIST", "CONTRACTITEMPRICELISTENTRY",
            "CONTRACTPRICELIST", "CONTRACTREVENUEGLCONFIG",
            "CONTRACTREVENUETEMPLATE", "CONTRACTUSAGEBILLING",
            "SUMMARYBYENTITY" };
    /**
     * Objects whose INSERT buildOperationRequest refuses when useLegacy is false; the check runs
     * before any record values are collected, so the caller gets an IntacctException asking for
     * UseLegacy instead of a request.
     */
    private static final String[] legacyOnlyInsertObjects = new String[] { "ARINVOICE", "CHANGEREQUESTENTRY",
            "CONTRACTBILLINGSCHEDULEENTRY", "EXPENSEADJUSTMENTS", "EEXPENSES" };
    /**
     * Objects whose UPDATE buildOperationRequest refuses under the new object model. It overlaps
     * legacyOnlyInsertObjects for ARINVOICE, CHANGEREQUESTENTRY, EXPENSEADJUSTMENTS and EEXPENSES,
     * so those need legacy mode for both inserts and updates.
     */
    private static final String[] legacyOnlyWriteObjects = new String[] { "ARINVOICE", "BANKACCTTXNFEED",
            "EXCHANGERATE", "USERROLES", "GCBOOKELIMACCOUNT", "GCBOOKENTITY",
            "CHANGEREQUESTENTRY", "CONTRACTITEMPRICELIST",
            "GENINVOICEPREVIEW", "GENINVOICERUN",
            "CONTRACTMEABUNDLE", "EXPENSEADJUSTMENTS",
            "EEXPENSES", "RECURGLACCTALLOCATION" };
    private static final String[] newApiUnsupportedObjects = new String[] { "EXCHANGERATE", "USERROLES",
            "CONTRACTBILLINGSCHEDULEENTRY",
            "GENINVOICEPREVIEW", "GENINVOICERUN",
            "CONTRACTMEABUNDLE" };
    /**
     * Document header objects that can carry a docparid. addDocParId, isDocParIdTable and the
     * LIST_COLUMNS and SELECT branches test membership; in LIST_COLUMNS a header object sends the
     * docparid as given, while detail objects may get " Detail" appended.
     */
    private static final String[] docParIdHeaderObjects = new String[] { "SODOCUMENT", "PODOCUMENT",
            "INVDOCUMENT", "SODOCUMENTSUBTOTALS",
            "PODOCUMENTSUBTOTALS",
            "INVDOCUMENTSUBTOTALS" };
    /**
     * Line-item counterparts of the header documents. In legacy LIST_COLUMNS these are inspected
     * by the docparid name plus " Detail"; in SELECT they get the same docparid element as
     * headers.
     */
    private static final String[] docParIdDetailObjects = new String[] { "SODOCUMENTENTRY", "PODOCUMENTENTRY",
            "INVDOCUMENTENTRY" };
    /**
     * Operations that isReadOnlyOperation accepts, compared case-insensitively. Only these may run
     * with the built-in sender credentials when the caller supplies neither senderid nor
     * senderpassword; INSERT, UPDATE, DELETE, BULK, READ and any other name throw instead.
     */
    private static final String[] specialOperationNames = new String[] {
            "GET_KEYS",
            "GET_CUSTOM_FIELDS",
            "LIST_COLUMNS",
            "SELECT",
            "DESCRIBECUSTOMREPORT",
            "DESCRIBEINTERACTIVECUSTOMREPORT",
            "GETCUSTOMREPORTID",
            "QUERYCUSTOMREPORT",
            "GETTRIALBALANCES",
            "LIST_TABLES", "GETDELETED"
    };

    /**
     * The ARInvoice table object, used to determine the table kind.
     */
    public static final String[] arInvoiceObject = new String[] { "ARINVOICE" };

    /**
     * Objects that are written with journal-entry style element paths.
     */
    public static final String[] journalEntryObjects = new String[] { "TIMESHEET", "GLBATCH", "SODOCUMENT", "ALLOCATION",
            "APBILL", "GLBUDGETHEADER", "APRECURBILL", "ARADJUSTMENT", "ARRECURINVOICE", "BANKFEE",
            "CCTRANSACTION", "CHARGEPAYOFF", "CREDITCARDFEE", "DEPOSIT", "FUNDSTRANSFER",
            "OTHERRECEIPTS", "PJESTIMATE", "CONTRACTBILLINGSCHEDULE", "GENINVOICEPREVIEW",
            "EXPENSEADJUSTMENTS", "GLBATCH", "ALLOCATION",
            "INVDOCUMENT", "VENDOR",
            "GLACCTGRP" };

    /**
     * Dictionary of table alias mappings.
     */
    public static final Hashtable<String, String> objectAliases = new Hashtable<String, String>();
    /**
     * Field names that buildGlTransaction, and the invoice branch of buildEntries, send as nested
     * year, month and day elements instead of a single text value.
     */
    private static final String[] dateFieldNames = new String[] { "DATEDUE", "DATEPOSTED", "DATECREATED", "CREATEDDATE",
            "EXCHRATEDATE", "REVERSEDATE" };
    /**
     * Sender id written into requestParams by the credential fallback in buildXmlRequest and
     * buildOperationRequest; it is paired with the password that Crypto.decrypt returns.
     */
    protected static String defaultSenderId = "SENDER_ID_PLACEHOLDER";
    /**
     * Key handed to Crypto.decrypt when the credential fallback builds the sender password.
     */
    protected static String senderKey = "";
    private static String readByQueryFunction = "ReadByQuery";
    private static String readMoreFunction = "ReadMore";
    /**
     * Accumulates the BatchResultMapper records of every bulk request sent by executeBatch; it is
     * cleared only when a run has at least one batch operation, so a run with no rows leaves the
     * previous results in place.
     */
    protected final Vector<Record> results = new Vector<Record>();
    /**
     * Column metadata of objectName, loaded in prepareStatement. Key lookup, getDisplayColumn,
     * value typing in buildEntries and the pseudo-column scan of GETCUSTOMREPORTID all read it, so
     * those paths need a prepared statement.
     */
    protected ColumnCollection columns;
    /**
     * Metadata of a docparid table, loaded in configure only for the intacctadoListColumns
     * command. The LIST_COLUMNS branch of buildXmlRequest reads its docparid properties and would
     * fail with a null pointer if it was never loaded.
     */
    protected TableMetadata detailColumns;
    /**
     * Table of the parsed statement. Many methods also take a parameter called objectName;
     * decisions such as GLBatch, ARINVOICE or docparid handling use this field, while the request
     * object name usually comes from the parameter.
     */
    protected String objectName;
    /**
     * Created by prepareStatement for SELECT, UPDATE, DELETE, INSERT and GETDELETED; it stays null
     * when there is no query, so the SELECT, GETDELETED, write and DELETE branches need a prepared
     * statement.
     */
    protected SqlCriteriaBuilder queryBuilder = null;
    protected RequestContext context = null;
    /**
     * Request properties shared by every request this instance sends. configure creates it once
     * and later calls overwrite keys without clearing it; builders add senderid, senderpassword,
     * docparid, data and operationdeletekeys as they go.
     */
    protected Record requestParams = null;
    /**
     * Parsed query taken from the "query" context attribute; null leaves operation, columns and
     * queryBuilder unset.
     */
    protected QueryInfo query = null;
    /**
     * Set by GETTRIALBALANCES from the ReportingPeriodName criterion, else from the request
     * parameter of that name.
     */
    protected String reportingPeriodName;
    /**
     * Application named in the GETCOMPANYPREFERENCES criteria, kept on the instance after the
     * request is built.
     */
    protected String companyPrefApplication;
    /**
     * Statement type set only by prepareStatement; getOperationName maps it to create, update or
     * delete, and executeBatch skips UNKNOWN.
     */
    private Operation operation;
    private Connection connection = null;
    /**
     * Executor obtained from the Session connection; executeBatch sets it and applyResults fetches
     * it when still null.
     */
    private SqlExecutor session = null;
    /**
     * Rows of the target table read by executeBatch; readResultRows and the delete loop advance
     * the same cursor, so it is consumed once per run.
     */
    private ResultSet resultSet = null;
    /**
     * Name of the last key column found by getKeyName; applyResults uses it as the first
     * write-back column.
     */
    private String keyColumnName = "";
    /**
     * Name of the last column flagged other:isDeleteKey; when it differs from keyColumnName,
     * applyResults writes back two columns instead of one.
     */
    private String deleteKeyColumnName = "";
    /**
     * Lower bound for a GETCUSTOMREPORTID date argument; reset to 1/1/1 for each date column and
     * then narrowed by findDateBounds.
     */
    private IntacctDate startDate;
    /**
     * Upper bound for a GETCUSTOMREPORTID date argument; reset to the current date for each date
     * column and then narrowed by findDateBounds.
     */
    private IntacctDate endDate;
    /**
     * Page offset sent with SELECT queries. When empty, the next SELECT fills it from the
     * builder's row count and the value stays on the field, so later requests reuse it until
     * setOffset changes it.
     */
    private String offset = "";
    /**
     * Offset element built from offset during the most recent SELECT.
     */
    private String offsetXml = "";

    /**
     * Contains a HashTable that is used to resolve column names and aliases.
     */
    private Hashtable<String, String> columnMap = new Hashtable<String, String>();
    /**
     * Resolves internal names to column names for the Sodocumentsubtotals table.
     */
    private Hashtable<String, String> subtotalColumnMap = new Hashtable<String, String>();
    /**
     * Extra select entries built from expression fields, each as "COLUMN,alias".
     */
    private ArrayList<String> extraSelectFields = new ArrayList<String>();

    /**
     * The default alias to use to query individual collection object items via Subqueries.
     */
    public static String itemAggregateField = "ItemAggregate";
    /**
     * The default alias to use to query collection subtotal object items via Subqueries.
     */
    public static String subtotalAggregateField = "SubtotalAggregate";
    /**
     * Indicates whether the display column is added to the field list of tables that have item tables.
     */
    public boolean includeDetailAggregate = false;
    /**
     * Indicates whether or not to use the legacy object model or the new object model. Default is legacy.
     */
    public boolean useLegacy;
    /**
     * Indicates whether or not to populate the ItemAggregate field on the GLBatch table. Default is true.
     */
    public boolean includeGlEntries = true;

    /**
     * Order matters here: the model choice is settled first, then requestParams is filled, then
     * prepareStatement loads columns and the criteria builder, and only then are RowScanDepth and
     * docparid metadata handled. Calling it again reuses the same requestParams record and
     * overwrites keys without removing old ones.
     */
    public void configure(RequestContext context) throws SchemaException {
        this.context = context;
        // The connection attribute must be present; the property reads just below would otherwise
        // throw a null pointer exception.
        this.connection = (Connection) context.getAttribute("connection");
        this.query = (QueryInfo) this.context.getAttribute("query");
        // Both flags default to true when the connection properties are absent or not boolean.
        useLegacy = StringUtils.toBoolean(connection.getProperty("uselegacy"), true);
        includeGlEntries = StringUtils.toBoolean(connection.getProperty("IncludeGLEntries"), true);
        //determine if we need to use legacy from the query.
        if (query != null && query.getStatement() != null && query.getStatement().getSource() != null
            && (StringUtils.equalsIgnoreCase(query.getStatement().getSource().getName(), "GLAccountBalance") ||
                StringUtils.equalsIgnoreCase(query.getStatement().getSource().getName(), "AccountBalance") ||
                StringUtils.equalsIgnoreCase(query.getStatement().getSource().getName(), "trialbalance"))) {
            // Account balance and trial balance sources always use the legacy model, whatever the
            // uselegacy property says.
            useLegacy = true;
        } else if (!StringUtils.isNullOrEmpty(context.getParameter("tablename")) &&
                   (StringUtils.equalsIgnoreCase(context.getParameter("tablename"), "GLAccountBalance") ||
                    StringUtils.equalsIgnoreCase(context.getParameter("tablename"), "trialbalance"))) {
            // Covers calls that name the table through the tablename parameter rather than a
            // parsed query; AccountBalance is only recognised from the query source, not from this
            // parameter.
            useLegacy = true;
        }
        if (query != null && query.getStatement() != null && query.getStatement().getSource() != null
            && StringUtils.equalsIgnoreCase(query.getStatement().getSource().getName(), "GLBatch")) {
            // GLBatch updates go through the new model; this check runs after the legacy
            // overrides, so it wins for GLBatch.
            if (query.getType() == Operation.UPDATE)
                useLegacy = false;
        }
        // Kept across repeated configure calls, so values from an earlier call stay unless
        // overwritten below.
        if (requestParams == null)
            requestParams = context.createRecord();
        // Every request is sent as a POST.
        requestParams.put("method", "POST");
        StringUtils.copyValues(context.getParameters(), requestParams, false);
        // Defaults are applied after the copied parameters, and the keys set below are written
        // after both, so uselegacy, contenttype and IncludeDetailAggregate always reflect this
        // method's decisions.
        RequestDefaults.apply(context, requestParams);
        // Stored as the text "true" or "false"; buildXmlRequest and buildOperationRequest read the
        // mode back from this key, not from the field.
        requestParams.put("uselegacy", useLegacy + "");
        requestParams.put("contenttype", "x-intacct-xml-request");
        // Read from the connection with a default of false; the SELECT builders prepend the
        // display column when it is true.
        includeDetailAggregate = StringUtils.toBoolean(connection.getProperty("IncludeDetailAggregate"), false);
        requestParams.put("IncludeDetailAggregate", includeDetailAggregate + "");
        //get sql statement type and generate insert/update list
        prepareStatement();
        // RowScanDepth is clamped to 1..1000 with 100 as the default. For example 5000 is
        // rewritten to "1000" and 0 to "1", while 250 stays as given; a missing value yields 100
        // and nothing is written.
        int rowScanDepth = StringUtils.toInt(requestParams.get("RowScanDepth"), 100);
        if (rowScanDepth > 1000)
            requestParams.put("RowScanDepth", "1000");
        if (rowScanDepth < 1)
            requestParams.put("RowScanDepth", "1");
        //Preload doc par columns.
        if (this.context.getCommand().asString("").equals("intacctadoListColumns")) {
            String tableName = this.context.getParameters().get("tablename");
            // isDocParIdTable matches by containment, so any table name that contains a listed
            // header or detail name triggers the metadata load.
            if (isDocParIdTable(tableName)) {
                detailColumns = RecordUtils.loadTableMetadata(this.context, tableName, true);
            }
        }
    }

    /**
     * Sets operation, objectName, columns, the extra select list and a SqlCriteriaBuilder from the
     * parsed statement. A null or empty query leaves every one of them unchanged. GETDELETED skips
     * the extra select list, so it keeps whatever it held before, and any other statement type
     * throws SchemaException.
     */
    private void prepareStatement() throws SchemaException {
        if (query != null && !query.isEmpty()) {
            operation = query.getType();
            if (operation == Operation.SELECT || operation == Operation.UPDATE || operation == Operation.DELETE
                || operation == Operation.INSERT) {
                objectName = query.getStatement().getTableName();
                // Keeps requestParams in step with the field, since the build methods read the
                // mode back from the uselegacy key.
                if (StringUtils.equalsIgnoreCase(objectName, "glbatch") && operation == Operation.UPDATE) {
                    useLegacy = false;
                    requestParams.put("uselegacy", useLegacy + "");
                }
                // Columns must be loaded before getExtraSelectFields, which falls back to a key
                // column of this collection for star expressions.
                columns = RecordUtils.loadColumns(context, objectName);
                extraSelectFields = getExtraSelectFields(query.getStatement().getFields());
                queryBuilder = new SqlCriteriaBuilder(query.getStatement(), columns, operation);
                // The mode decides the form of the where clause the builder produces: SQL text for
                // legacy readByQuery and an XML filter for the new query element.
                queryBuilder.setSqlMode(useLegacy);
                queryBuilder.setObjectName(objectName);
            } else if (operation == Operation.GETDELETED) {
                objectName = query.getStatement().getTableName();
                columns = RecordUtils.loadColumns(context, objectName);
                queryBuilder = new SqlCriteriaBuilder(query.getStatement(), columns, operation);
                queryBuilder.setSqlMode(useLegacy);
                queryBuilder.setObjectName(objectName);
            } else {
                // The unsupported statement type is substituted into the message.
                throw new SchemaException("Invalid Statement", "'{0}' statement is not supported.",
                                          operation.toString());
            }
        }
    }

    /**
     * Copies the _schemadocparid context parameter into requestParams as docparid, but only for
     * objects named exactly (ignoring case) in the header or detail lists and only when the
     * parameter is non-empty; otherwise any earlier docparid stays as it was.
     */
    private void addDocParId(String objectName) throws SchemaException {
        //add docparid if it exists.
        if ((indexOfName(IntacctRequestBuilder.docParIdHeaderObjects, objectName, false) > -1 ||
             indexOfName(IntacctRequestBuilder.docParIdDetailObjects, objectName, false) > -1)
            && !StringUtils.isNullOrEmpty(context.getParameter("_schemadocparid"))) {
            requestParams.put("docparid", context.getParameter("_schemadocparid"));
        }
    }

    /**
     * Sets the page offset.
     * @param offset
     */
    public void setOffset(String offset) {
        // An empty string makes the next SELECT recompute the offset from the builder's row count.
        this.offset = offset;
    }

    /**
     * Builds a request XML.
     *
     * @param operation
     *            The operation to build the XML for.
     * @return string containing the formatted XML.
     *
     */
    public String buildRequest(String operation) throws SchemaException {
        // Shortcut with no object, filter or page size; pageSize -1 reaches the SELECT branches
        // unchanged and is written into the pagesize element as is.
        return buildRequest(operation, "", "", -1);
    }

    /**
     * Builds a request XML.
     *
     * @param operation
     *            The operation to build the XML for.
     * @param objectName
     *            The object name.
     * @return string containing the formatted XML.
     *
     */
    public String buildRequest(String operation, String objectName) throws SchemaException {
        // Used by loadColumnMap and loadSubtotalColumnMap for LIST_COLUMNS requests.
        return buildRequest(operation, objectName, "", -1);
    }

    /**
     * Builds a request XML.
     *
     * @param operation
     *            The operation to build the XML for.
     * @param objectName
     *            The object name.
     * @param pageSize
     *            The page size to request from intacct.
     * @return string containing the formatted XML.
     *
     */
    public String buildRequest(String operation, String objectName, String filter,
                               int pageSize) throws SchemaException {
        // Routes to buildOperationRequest, not buildXmlRequest, with empty resultId, where clause
        // and field list, so SELECT falls back to the builder's own criteria and fields.
        return buildOperationRequest(operation, objectName, filter, pageSize, "",
                                     "", "");
    }

    /**
     * Alternate builder for docparid tables: the request object is the docparid table named in
     * table metadata and not the object parameter. Only LIST_COLUMNS and SELECT produce a function
     * body; any other operation leaves the function element empty but still goes through the
     * credential and envelope steps.
     */
    public String buildXmlRequest(String operation, String objectName, String filter, int pageSize, String resultId,
                                  String whereClause, String fieldList) throws SchemaException {
        // Re-read on every call so a change to requestParams takes effect without another
        // configure.
        useLegacy = StringUtils.toBoolean(requestParams.get("uselegacy"), true);

        String operationXml = "";
        // Only the first part before an underscore names the object in the new-model lookup, for
        // example "ABC_DEF" gives "ABC".
        String[] objectParts = StringUtils.split(objectName, "_");
        if (operation.equalsIgnoreCase("LIST_COLUMNS")) {
            // Both properties come from detailColumns and are copied into requestParams so later
            // steps reading requestParams see the same docparid.
            String docparid = detailColumns.getProperty("other:docparid");
            String docparidtable = detailColumns.getProperty("other:docparidtable");
            requestParams.put("other:docparidtable", docparidtable);
            requestParams.put("other:docparid", docparid);
            if (useLegacy) {
                operationXml = StringUtils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n",
                                                  new String[] { docparid });
            } else {
                operationXml =
                        StringUtils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n",
                                           new String[] { objectParts[0], docparid });
            }
        } else if (operation.equalsIgnoreCase("SELECT")) {
            // Metadata of the statement's table, not of the object parameter, supplies the
            // docparid and the docparid table that becomes the request object.
            String docparid = RecordUtils.loadTableMetadata(context, this.objectName, true).getProperty("other:docparid");
            String docparidtable =
                RecordUtils.loadTableMetadata(context, this.objectName, true).getProperty("other:docparidtable");
            requestParams.put("other:docparidtable", docparidtable);
            requestParams.put("other:docparid", docparid);
            //only validate filters when performing queries.
            if (StringUtils.isNullOrEmpty(filter)) {
                //strip the detail suffix from the docparid.
                String docRequest = StringUtils.replace(StringUtils.replace(docparid, " detail", ""), " Detail", "");

                //add docparid if it exists.
                addDocParId(objectName);
                // The builder state must be loaded before its where clause, selected fields, key
                // value, order list or row count are read.
                queryBuilder.loadQueryState();
                // Explicit where clause and field list arguments win over those derived from the
                // statement.
                whereClause = StringUtils.isNullOrEmpty(whereClause) ? queryBuilder.getWhereClause() : whereClause;
                fieldList = StringUtils.isNullOrEmpty(fieldList) ? queryBuilder.getSelectedFields() : fieldList;
                // When detail aggregates are on and the object has an item table, the display
                // column is put first; trimChar drops the trailing comma when the field list was
                // empty, so "" becomes "KEY" rather than "KEY,".
                if (includeDetailAggregate && !fieldList.contains(getDisplayColumn().getName().toUpperCase()) &&
                    !StringUtils.isNullOrEmpty(getItemTableName(objectName))) {
                    fieldList = StringUtils.trimChar(getDisplayColumn().getName().toUpperCase() + "," + fieldList, ',');
                }
                //adjust fields...
                if (fieldList.contains("," + itemAggregateField)) {
                    fieldList = fieldList.replace("," + itemAggregateField, "");
                } else if (fieldList.contains(itemAggregateField)) {
                    fieldList = fieldList.replace(itemAggregateField, "");
                    if (fieldList.startsWith(","))
                        fieldList = fieldList.substring(1);
                }
                if (fieldList.contains("," + subtotalAggregateField)) {
                    fieldList = fieldList.replace("," + subtotalAggregateField, "");
                } else if (fieldList.contains(subtotalAggregateField)) {
                    fieldList = fieldList.replace(subtotalAggregateField, "");
                    if (fieldList.startsWith(","))
                        fieldList = fieldList.substring(1);
                }
                // The page size is written without range checks here, unlike GETDELETED, which
                // omits it outside 1..1000.
                String pageSizeXml = StringUtils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" +
                                                                                                               pageSize });
                // Computed only when empty and then kept on the field; an empty row count gives
                // "0".
                if (StringUtils.isNullOrEmpty(offset)) {
                    offset = StringUtils.isNullOrEmpty(queryBuilder.getRowCount()) ? "0" : queryBuilder.getRowCount();
                }
                offsetXml = StringUtils.format("          <offset>{0}</offset>\r\n", new String[] { offset });
                String docParIdXml = StringUtils.formatValue("          <docparid>{0}</docparid>\r\n", docRequest);
                // XML is the default because ReturnFormatAsXML defaults to true; only an explicit
                // false selects JSON.
                String returnFormat = "json";
                if (StringUtils.toBoolean(connection.getProperty("ReturnFormatAsXML"), true)) {
                    returnFormat = "xml";
                }
                // Legacy mode has three forms: readByName when ReadByName is set and the builder
                // found a key value, a readByQuery with all fields for subtotal queries that ask
                // for docparid, and a regular readByQuery otherwise.
                if (useLegacy) {
                    if (StringUtils.toBoolean(requestParams.get("ReadByName"), false) &&
                        !StringUtils.isNullOrEmpty(queryBuilder.getKeyValue())) {
                        // readByName uses the lower-cased docparid table and the key value from
                        // the statement's criteria.
                        String key = queryBuilder.getKeyValue();
                        operationXml =
                                StringUtils.format("        <readByName>\r\n          <object>{0}</object>\r\n          <keys>{1}</keys>\r\n          <fields>{2}</fields>\r\n        </readByName>\r\n",
                                                   new String[] { docparidtable.toLowerCase(), key, fieldList });
                    } else if (StringUtils.equalsIgnoreCase(this.objectName, "SODocumentSubtotals") &&
                               StringUtils.contains(fieldList, "docparid", true)) {
                        // Subtotal queries request every field with "*" and pass docRequest
                        // directly in the slot that elsewhere holds the docparid element.
                        operationXml =
                                StringUtils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n",
                                                   new String[] { docparidtable, "*", whereClause, pageSizeXml,
                                                                  docRequest, returnFormat });
                    } else {
                        //the WarehouseInfo field is removed from Item queries.
                        if (StringUtils.equalsIgnoreCase(this.objectName, "Item") && fieldList.contains("WarehouseInfo")) {
                            fieldList = removeFromList(fieldList, "WarehouseInfo");
                        }
                        operationXml =
                                StringUtils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n",
                                                   new String[] { docparidtable, fieldList, whereClause, pageSizeXml,
                                                                  docParIdXml, returnFormat });
                    }
                } else if (StringUtils.isNullOrEmpty(docRequest)) {
                    operationXml =
                            buildSelectXml("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n          </options>\r\n{5}\r\n{6}\r\n        </query>\r\n",
                                           docparidtable, fieldList, whereClause, queryBuilder.getOrderBy(),
                                           pageSizeXml, offsetXml, docRequest);
                } else {
                    operationXml =
                            buildSelectXml("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n{4}\r\n          <options>\r\n             <caseinsensitive>{5}</caseinsensitive>\r\n          </options>\r\n{6}\r\n{7}\r\n        </query>\r\n",
                                           docparidtable, fieldList, whereClause, queryBuilder.getOrderBy(),
                                           pageSizeXml, offsetXml, docRequest);
                }
            } else {//if filter is not blank
                // A continuation without a result id asks for the next page by object name; with
                // one it names the result set.
                if (StringUtils.isNullOrEmpty(resultId)) {
                    operationXml =
                            StringUtils.format("        <readMore>\r\n          <object>{0}</object>\r\n        </readMore>\r\n",
                                               new String[] { docparidtable });
                } else {
                    operationXml =
                            StringUtils.format("        <readMore>\r\n          <resultId>{0}</resultId>\r\n        </readMore>\r\n",
                                               new String[] { resultId });
                }
            }
        }
        // Built-in credentials are used only when both senderid and senderpassword are empty;
        // giving either one skips this block entirely.
        if (StringUtils.isNullOrEmpty(requestParams.get("senderid")) &&
            StringUtils.isNullOrEmpty(requestParams.get("senderpassword"))) {
            if (!isReadOnlyOperation(operation)) {
                // Write and unknown operations refuse to use the built-in sender.
                throw ExceptionFactory.create("IntacctException",
                                              "You must supply your own Web Services sender id and sender password to perform write operations",
                                              new Object[0]);
            }
            // Any decryption failure is turned into a SchemaException carrying its message, so no
            // request is built.
            try {
                String password =
                    StringUtils.fromBytes(Crypto.decrypt(StringUtils.fromBytes(new byte[] { }), senderKey));
                requestParams.put("senderid", defaultSenderId);
                requestParams.put("senderpassword", password);
            } catch (Exception e) {
                throw new SchemaException("", ExceptionMessages.getMessage(e));
            }
        }
        // The function always carries controlid "cd"; control comes before operation, and
        // authentication before content, inside the request element.
        String contentXml =
            StringUtils.format("    <content>\r\n      <function controlid=\"cd\">\r\n{0}      </function>\r\n    </content>\r\n",
                               new String[] { operationXml });
        String controlXml = buildControl();
        String authXml = buildAuthentication();
        String output =
            StringUtils.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request>\r\n{0}  <operation>\r\n{1}{2}  </operation>\r\n</request>",
                               new String[] { controlXml, authXml, contentXml });
        return output;
    }

    /**
     * Uses a session id when usesessionid is true, otherwise a login block with user, company and
     * password plus optional client and location ids. Every value is XML-escaped. The location id
     * is read from the "locationsid" key.
     */
    private String buildAuthentication() throws SchemaException {
        String authXml;
        String clientId = requestParams.get("clientid");
        String locationId = requestParams.get("locationsid");
        String clientIdXml =
            StringUtils.isNullOrEmpty(clientId) ? "" :
            StringUtils.format("        <clientid>{0}</clientid>\r\n", new String[] { StringUtils.escapeXml(clientId) });
        String locationIdXml =
            StringUtils.isNullOrEmpty(locationId) ? "" :
            StringUtils.format("        <locationid>{0}</locationid>\r\n",
                               new String[] { StringUtils.escapeXml(locationId) });

        if (StringUtils.toBoolean(requestParams.get("usesessionid"), false)) {
            authXml =
                    StringUtils.formatValue("    <authentication>\r\n      <sessionid>{0}</sessionid>\r\n    </authentication>\r\n",
                                            StringUtils.escapeXml(requestParams.get("sessionid")));
        } else {
            authXml =
                    StringUtils.format("    <authentication>\r\n      <login>\r\n        <userid>{0}</userid>\r\n        <companyid>{1}</companyid>\r\n        <password>{2}</password>\r\n{3}{4}      </login>\r\n    </authentication>\r\n",
                                       new String[] { StringUtils.escapeXml(requestParams.get("userid")),
                                                      StringUtils.escapeXml(requestParams.get("companyid")),
                                                      StringUtils.escapeXml(requestParams.get("password")), clientIdXml,
                                                      locationIdXml });
        }
        return authXml;
    }

    /**
     * With UseHTTPTestFile set, the control id is empty, so the generated text no longer changes
     * with the clock; otherwise the current time is used. uniqueid, dtdversion and
     * showadditionalerrorinfo are fixed.
     */
    private String buildControl() throws SchemaException {
        String controlId =
            StringUtils.toBoolean(connection.getProperty("UseHTTPTestFile"), false) ? "" : IntacctDate.now().toString();
        String controlXml =
            StringUtils.format("  <control>\r\n    <senderid>{0}</senderid>\r\n    <password>{1}</password>\r\n    <controlid>{2}</controlid>\r\n    <uniqueid>false</uniqueid>\r\n    <dtdversion>3.0</dtdversion>\r\n    <showadditionalerrorinfo>true</showadditionalerrorinfo>\r\n  </control>\r\n",
                               new String[] { StringUtils.escapeXml(requestParams.get("senderid")),
                                              StringUtils.escapeXml(requestParams.get("senderpassword")),
                                              StringUtils.escapeXml(controlId) });
        return controlXml;
    }

    /**
     * Determines if a table contains docparid support.
     * @param tableName
     * @return
     */
    public boolean isDocParIdTable(String tableName) {
        if (StringUtils.isNullOrEmpty(tableName))
            return false;
        for (String docParIdTable : docParIdHeaderObjects) {
            if (StringUtils.contains(tableName, docParIdTable, true))
                return true;
        }
        for (String docParIdTable : docParIdDetailObjects) {
            if (StringUtils.contains(tableName, docParIdTable, true))
                return true;
        }
        return false;
    }

    /**
     * Builds an operation-specific request.
     *
     * @param operation
     *            The operation to build the XML for.
     * @param objectName
     *            The object name.
     * @param pageSize
     *            The page size to request from intacct.
     * @return string containing the formatted XML.
     *
     */
    public String buildOperationRequest(String operation, String objectName, String filter, int pageSize,
                                        String resultId, String whereClause, String fieldList) throws SchemaException {
        String operationXml = "";
        // Read back from requestParams so the value written by configure or prepareStatement
        // decides the model.
        useLegacy = StringUtils.toBoolean(requestParams.get("uselegacy"), true);

        String clientId = requestParams.get("clientid");
        String locationId = requestParams.get("locationsid");
        String clientIdXml =
            StringUtils.isNullOrEmpty(clientId) ? "" :
            StringUtils.format("        <clientid>{0}</clientid>\r\n", new String[] { StringUtils.escapeXml(clientId) });
        String locationIdXml =
            StringUtils.isNullOrEmpty(locationId) ? "" :
            StringUtils.format("        <locationid>{0}</locationid>\r\n",
                               new String[] { StringUtils.escapeXml(locationId) });

        // Same fallback as buildXmlRequest: only when both values are empty, and only for
        // read-only operations.
        if (StringUtils.isNullOrEmpty(requestParams.get("senderid")) &&
            StringUtils.isNullOrEmpty(requestParams.get("senderpassword"))) {
            if (!isReadOnlyOperation(operation)) {
                throw ExceptionFactory.create("IntacctException",
                                              "You must supply your own Web Services sender id and sender password to perform write operations",
                                              new Object[0]);
            }
            try {
                String password =
                    StringUtils.fromBytes(Crypto.decrypt(StringUtils.fromBytes(new byte[] { }), senderKey));
                requestParams.put("senderid", defaultSenderId);
                requestParams.put("senderpassword", password);
            } catch (Exception e) {
                throw new SchemaException("", ExceptionMessages.getMessage(e));
            }
        }
        // Built after the fallback, so the control block carries the built-in sender when it was
        // applied.
        String controlXml = buildControl();

        String authXml;
        if (StringUtils.toBoolean(requestParams.get("usesessionid"), false)) {
            authXml =
                    StringUtils.formatValue("    <authentication>\r\n      <sessionid>{0}</sessionid>\r\n    </authentication>\r\n",
                                            StringUtils.escapeXml(requestParams.get("sessionid")));
        } else {
            authXml =
                    StringUtils.format("    <authentication>\r\n      <login>\r\n        <userid>{0}</userid>\r\n        <companyid>{1}</companyid>\r\n        <password>{2}</password>\r\n{3}{4}      </login>\r\n    </authentication>\r\n",
                                       new String[] { StringUtils.escapeXml(requestParams.get("userid")),
                                                      StringUtils.escapeXml(requestParams.get("companyid")),
                                                      StringUtils.escapeXml(requestParams.get("password")), clientIdXml,
                                                      locationIdXml });
        }
        // Inspecting "*" lists all objects.
        if (operation.equalsIgnoreCase("LIST_TABLES")) {
            operationXml =
                    StringUtils.format("        <inspect detail=\"1\">\r\n          <object>{0}</object>\r\n        </inspect>\r\n",
                                       new String[] { "*" });
        } else if (operation.equalsIgnoreCase("LIST_COLUMNS")) {
            //add docparid if it exists.
            addDocParId(objectName);
            // Legacy precedence: _schemadocparid for a header, _schemadocparid plus " Detail" for
            // a detail object, then docparid for a header, docparid plus " Detail" for a detail
            // object, and finally a plain inspect by object name.
            if (useLegacy) {
                if (indexOfName(IntacctRequestBuilder.docParIdHeaderObjects, objectName, false) >= 0 &&
                    !StringUtils.isNullOrEmpty(requestParams.get("_schemadocparid"))) {
                    operationXml =
                            StringUtils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n",
                                               new String[] { requestParams.get("_schemadocparid") });
                } else if (indexOfName(IntacctRequestBuilder.docParIdDetailObjects, objectName, false) >= 0 &&
                           !StringUtils.isNullOrEmpty(requestParams.get("_schemadocparid"))) {
                    operationXml =
                            StringUtils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n",
                                               new String[] { requestParams.get("_schemadocparid") + " Detail" });
                } else if (indexOfName(IntacctRequestBuilder.docParIdHeaderObjects, objectName, false) >= 0 &&
                           !StringUtils.isNullOrEmpty(requestParams.get("docparid"))) {
                    operationXml =
                            StringUtils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n",
                                               new String[] { requestParams.get("docparid") });
                } else if (indexOfName(IntacctRequestBuilder.docParIdDetailObjects, objectName, false) >= 0 &&
                           !StringUtils.isNullOrEmpty(requestParams.get("docparid"))) {
                    operationXml =
                            StringUtils.format("        <inspect detail=\"1\">\r\n          <name>{0}</name>\r\n        </inspect>\r\n",
                                               new String[] { requestParams.get("docparid") + " Detail" });
                } else {
                    operationXml =
                            StringUtils.format("        <inspect detail=\"1\">\r\n          <object>{0}</object>\r\n        </inspect>\r\n",
                                               new String[] { objectName });
                }
            } else {
                //support for the subscriptions namespace
                if (StringUtils.equalsIgnoreCase("Subscriptions", objectName)) {
                    // The Subscriptions name maps to the application list instead of an object
                    // lookup.
                    operationXml = "\t<get_applications/>";
                } else {
                    // New-model lookups follow the same precedence as legacy, but a plain docparid
                    // is passed unchanged for detail objects, while _schemadocparid still gets "
                    // Detail" appended.
                    if (indexOfName(IntacctRequestBuilder.docParIdHeaderObjects, objectName, false) >= 0 &&
                        !StringUtils.isNullOrEmpty(requestParams.get("_schemadocparid"))) {
                        operationXml =
                                StringUtils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n",
                                                   new String[] { objectName, requestParams.get("_schemadocparid") });
                    } else if (indexOfName(IntacctRequestBuilder.docParIdDetailObjects, objectName, false) >= 0 &&
                               !StringUtils.isNullOrEmpty(requestParams.get("_schemadocparid"))) {
                        operationXml =
                                StringUtils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n",
                                                   new String[] { objectName,
                                                                  requestParams.get("_schemadocparid") + " Detail" });
                    } else if (indexOfName(IntacctRequestBuilder.docParIdHeaderObjects, objectName, false) >= 0 &&
                               !StringUtils.isNullOrEmpty(requestParams.get("docparid"))) {
                        operationXml =
                                StringUtils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n",
                                                   new String[] { objectName, requestParams.get("docparid") });
                    } else if (indexOfName(IntacctRequestBuilder.docParIdDetailObjects, objectName, false) >= 0 &&
                               !StringUtils.isNullOrEmpty(requestParams.get("docparid"))) {
                        operationXml =
                                StringUtils.format("        <lookup>\r\n          <object>{0}</object>\r\n          <docparid>{1}</docparid>\r\n        </lookup>\r\n",
                                                   new String[] { objectName, requestParams.get("docparid") });
                    } else {
                        operationXml =
                                StringUtils.format("        <lookup>\r\n          <object>{0}</object>\r\n        </lookup>\r\n",
                                                   new String[] { objectName });
                    }
                }
            }
        } else if (operation.equalsIgnoreCase("UpdateAttachment")) {
            // For this and the next three operations the caller's prepared XML arrives in
            // objectName and is used as the function body.
            operationXml = objectName;
        } else if (operation.equalsIgnoreCase("CreateAttachment")) {
            operationXml = objectName;
        } else if (operation.equalsIgnoreCase("GetAccountBalances")) {
            operationXml = objectName;
        } else if (operation.equalsIgnoreCase("GetUserDateTimePreferences")) {
            operationXml = objectName;
        } else if (StringUtils.equalsIgnoreCase(StringUtils.ifEmpty(context.getParameter("EntityName"), this.objectName),
                                                "supdoc") &&
                   StringUtils.equalsIgnoreCase("select", operation)) {
            // The supdoc select is chosen by the EntityName parameter or, when that is empty, by
            // this.objectName. A filter such as "200|x" starts the list at 200; no filter starts
            // at 0.
            String startIndex = "0";
            if (!StringUtils.isNullOrEmpty(filter)) {
                startIndex = StringUtils.splitOn(filter, false, "|")[0];
            }
            operationXml =
                    StringUtils.format("        <get_list object=\"supdoc\" start=\"{0}\" maxitems=\"{1}\">\r\n    </get_list>\r\n",
                                       new String[] { startIndex, pageSize + "" });
        } else if (operation.equalsIgnoreCase("READ")) {
            // The whereClause argument carries the key list and all fields are read; buildItemList
            // relies on this with a record number.
            operationXml =
                    StringUtils.format("        <read>\r\n            <object>{0}</object>\r\n            <keys>{1}</keys>\r\n            <fields>*</fields>\r\n        </read>\r\n",
                                       new String[] { objectName, whereClause });
        } else if (operation.equalsIgnoreCase("SELECT")) {
            //support for the PODocumentApproval Table.
            if (StringUtils.equalsIgnoreCase(objectName, "PODocumentApproval")) {
                // The approval history needs the document_docid value from the statement criteria;
                // it is escaped before insertion.
                String idValue =
                    RecordUtils.findValue(query.getStatement().getCriteria(), "document_docid");
                operationXml =
                        StringUtils.formatValue("        <getApprovalHistory>\n        <module>purchasing</module>\n        <docid>{0}</docid>\n        </getApprovalHistory>",
                                                StringUtils.escapeXml(idValue));
            }
            //support for the Dimensions namespace
            else if (StringUtils.equalsIgnoreCase(objectName, "Dimensions")) {
                // Dimensions and DimensionRelationships map to fixed functions with no arguments.
                operationXml = "        <getDimensions/>\r\n";
            }
            //support for the Dimension Relationships namespace
            else if (StringUtils.equalsIgnoreCase(objectName, "DimensionRelationships")) {
                operationXml = "        <getDimensionRelationships/>\r\n";
            }
            //support for the subscriptions namespace
            else if (StringUtils.equalsIgnoreCase(objectName, "Subscriptions")) {
                operationXml = "\t<get_applications/>";
            } else if (StringUtils.isNullOrEmpty(filter)) {

                //add docparid if it exists.
                addDocParId(objectName);
                // State is loaded before the where clause, fields, key value, order and row count
                // are read.
                queryBuilder.loadQueryState();
                whereClause = StringUtils.isNullOrEmpty(whereClause) ? queryBuilder.getWhereClause() : whereClause;
                // A GLACCOUNTBALANCE query must mention PERIOD anywhere in its where clause
                // (case-insensitive) or it is rejected before sending.
                if (StringUtils.equalsIgnoreCase(this.objectName, "GLACCOUNTBALANCE") &&
                    whereClause.toUpperCase().indexOf("PERIOD") < 0) {
                    throw new SchemaException("",
                                              "Queries to Glaccountbalance must include a Period. See http://docs.example/help/pg_table-glaccountbalance.htm for more details.");
                }
                fieldList = StringUtils.isNullOrEmpty(fieldList) ? queryBuilder.getSelectedFields() : fieldList;
                // The display column is prepended only when detail aggregates are on and the
                // object has an item table.
                if (includeDetailAggregate && !fieldList.contains(getDisplayColumn().getName().toUpperCase()) &&
                    !StringUtils.isNullOrEmpty(getItemTableName(objectName))) {
                    fieldList = StringUtils.trimChar(getDisplayColumn().getName().toUpperCase() + "," + fieldList, ',');
                }
                // GLACCTGRP gets MEMBERTYPE and the display column in front; buildMemberItemList
                // later reads MEMBERTYPE to choose the member table.
                if (includeDetailAggregate && StringUtils.equalsIgnoreCase(objectName, "GLACCTGRP")) {
                    String keyedFields = getDisplayColumn().getName().toUpperCase() + "," + fieldList;
                    fieldList = "MEMBERTYPE," + keyedFields;
                }

                // Aggregate pseudo-fields are removed the same way as in buildXmlRequest, for
                // example "ItemAggregate,B" becomes "B".
                if (fieldList.contains("," + itemAggregateField)) {
                    fieldList = fieldList.replace("," + itemAggregateField, "");
                } else if (fieldList.contains(itemAggregateField)) {
                    fieldList = fieldList.replace(itemAggregateField, "");
                    if (fieldList.startsWith(","))
                        fieldList = fieldList.substring(1);
                }
                if (fieldList.contains("," + subtotalAggregateField)) {
                    fieldList = fieldList.replace("," + subtotalAggregateField, "");
                } else if (fieldList.contains(subtotalAggregateField)) {
                    fieldList = fieldList.replace(subtotalAggregateField, "");
                    if (fieldList.startsWith(","))
                        fieldList = fieldList.substring(1);
                }
                String pageSizeXml = StringUtils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" +
                                                                                                               pageSize });
                // Filled only when empty and then kept for later pages.
                if (StringUtils.isNullOrEmpty(offset)) {
                    offset = StringUtils.isNullOrEmpty(queryBuilder.getRowCount()) ? "0" : queryBuilder.getRowCount();
                }
                offsetXml = StringUtils.format("          <offset>{0}</offset>\r\n", new String[] { offset });
                // The docparid element is added only for header or detail objects, named by
                // this.objectName or by the entityname parameter, and only when requestParams
                // holds a docparid.
                String docParIdXml = "";
                if (indexOfName(IntacctRequestBuilder.docParIdHeaderObjects, this.objectName, false) >= 0 ||
                    (!StringUtils.isNullOrEmpty(context.getParameter("entityname")) &&
                     indexOfName(IntacctRequestBuilder.docParIdHeaderObjects, context.getParameter("entityname"),
                                 false) >= 0)) {
                    docParIdXml =
                            StringUtils.isNullOrEmpty(requestParams.get("docparid")) ? "" :
                            StringUtils.formatValue("          <docparid>{0}</docparid>\r\n",
                                                    requestParams.get("docparid"));
                } else if ((indexOfName(IntacctRequestBuilder.docParIdDetailObjects, this.objectName, false) >= 0) ||
                           (!StringUtils.isNullOrEmpty(context.getParameter("entityname")) &&
                            indexOfName(IntacctRequestBuilder.docParIdDetailObjects, context.getParameter("entityname"),
                                        false) >= 0)) {
                    docParIdXml =
                            StringUtils.isNullOrEmpty(requestParams.get("docparid")) ? "" :
                            StringUtils.formatValue("          <docparid>{0}</docparid>\r\n",
                                                    requestParams.get("docparid"));
                }
                // GLACCOUNTBALANCE always returns XML, even when ReturnFormatAsXML is false.
                String returnFormat = "json";
                if (StringUtils.toBoolean(connection.getProperty("ReturnFormatAsXML"), true) ||
                    StringUtils.equalsIgnoreCase(this.objectName, "GLACCOUNTBALANCE")) {
                    returnFormat = "xml";
                }
                // Same legacy forms as buildXmlRequest, but the object parameter names the request
                // object and the docparid comes from docParIdXml.
                if (useLegacy) {
                    if (StringUtils.toBoolean(requestParams.get("ReadByName"), false) &&
                        !StringUtils.isNullOrEmpty(queryBuilder.getKeyValue())) {
                        String key = queryBuilder.getKeyValue();
                        operationXml =
                                StringUtils.format("        <readByName>\r\n          <object>{0}</object>\r\n          <keys>{1}</keys>\r\n          <fields>{2}</fields>\r\n        </readByName>\r\n",
                                                   new String[] { objectName.toLowerCase(), key, fieldList });
                    } else if (StringUtils.equalsIgnoreCase(this.objectName, "SODocumentSubtotals") &&
                               StringUtils.contains(fieldList, "docparid", true)) {
                        operationXml =
                                StringUtils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n",
                                                   new String[] { objectName, "*", whereClause, pageSizeXml, docParIdXml,
                                                                  returnFormat });
                    } else {
                        //the WarehouseInfo field is removed from Item queries.
                        if (StringUtils.equalsIgnoreCase(this.objectName, "Item") && fieldList.contains("WarehouseInfo")) {
                            fieldList = removeFromList(fieldList, "WarehouseInfo");
                        }
                        operationXml =
                                StringUtils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n",
                                                   new String[] { objectName, fieldList, whereClause, pageSizeXml,
                                                                  docParIdXml, returnFormat });
                    }
                } else {
                    // The new model sends the DOCPARID connection property only for objects in the
                    // docparid lists; other objects use the seven-placeholder template.
                    if (!StringUtils.isNullOrEmpty(this.connection.getProperty("DOCPARID")) &&
                        (StringUtils.inArray(IntacctRequestBuilder.docParIdHeaderObjects, this.objectName, true) ||
                         StringUtils.inArray(IntacctRequestBuilder.docParIdDetailObjects, this.objectName, true))) {
                        operationXml =
                                buildSelectXml("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n{4}\r\n          <options>\r\n             <caseinsensitive>{5}</caseinsensitive>\r\n          </options>\r\n{6}\r\n{7}\r\n        </query>\r\n",
                                               objectName, fieldList, whereClause, queryBuilder.getOrderBy(),
                                               pageSizeXml, offsetXml, this.connection.getProperty("DOCPARID"));
                    } else {
                        operationXml =
                                buildSelectXml("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n          </options>\r\n{5}\r\n{6}\r\n        </query>\r\n",
                                               objectName, fieldList, whereClause, queryBuilder.getOrderBy(),
                                               pageSizeXml, offsetXml, "");
                    }
                }
                // FinancialSetup replaces whatever query was just built with its own fixed
                // function.
                if (StringUtils.equalsIgnoreCase(objectName, "FinancialSetup")) {
                    operationXml = "        <getFinancialSetup/>\r\n";
                }
            } else {//if filter is not blank
                if (StringUtils.isNullOrEmpty(resultId)) {
                    operationXml =
                            StringUtils.format("        <readMore>\r\n          <object>{0}</object>\r\n        </readMore>\r\n",
                                               new String[] { objectName });
                } else {
                    operationXml =
                            StringUtils.format("        <readMore>\r\n          <resultId>{0}</resultId>\r\n        </readMore>\r\n",
                                               new String[] { resultId });
                }
            }
        } else if (StringUtils.equalsIgnoreCase(operation, "GETDELETED")) {

            // An empty filter starts a deleted-records query; a non-empty one continues it with
            // readMore.
            if (StringUtils.isNullOrEmpty(filter)) {
                queryBuilder.loadDeleteState();
                if (useLegacy) {
                    String queryToUse = "";
                    // Deleted records are found in the audit trail by ACCESSMODE and lower-cased
                    // OBJECTTYPE. For Customer with "A = 1 or B = 2", the query becomes
                    // "(ACCESSMODE = 'Delete' and OBJECTTYPE = 'customer') and (A = 1 or B = 2)";
                    // a clause already starting with "(" and ending with ")" is joined without
                    // extra parentheses.
                    String deletedCondition = "(ACCESSMODE = 'Delete' and OBJECTTYPE = '" +
                        StringUtils.toLowerCase(this.objectName) + "')";
                    queryToUse = queryBuilder.getWhereClause();
                    if (!StringUtils.isNullOrEmpty(queryToUse)) {
                        if (StringUtils.startsWith(queryToUse, "(", true) && StringUtils.endsWith(queryToUse, ")", true))
                            queryToUse = deletedCondition + " and " + queryToUse;
                        else
                            queryToUse = deletedCondition + " and (" + queryToUse + ")";
                    } else {
                        queryToUse = deletedCondition;
                    }
                    // The page size is sent only within 1..1000; other values, including -1, omit
                    // the element.
                    String pageSizeXml =
                        (pageSize > 0) && (pageSize <= 1000) ?
                        StringUtils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" + pageSize }) :
                        "";
                    // Here the return format is read through the Session's boolean property,
                    // defaulting to XML.
                    String returnFormat =
                        ((Session) this.connection).getBooleanProperty("ReturnFormatAsXML", true) ? "xml" : "json";
                    operationXml =
                            StringUtils.format("        <readByQuery>\r\n          <object>{0}</object>\r\n          <fields>{1}</fields>\r\n          <query>{2}</query>\r\n{3}{4}          <returnFormat>{5}</returnFormat>\r\n        </readByQuery>\r\n",
                                               new String[] { objectName, "OBJECTKEY", queryToUse, pageSizeXml, "",
                                                              returnFormat });
                } else {
                    // In the new model the conditions are XML elements combined with the
                    // statement's filter by buildAndBlock.
                    String queryToUse = queryBuilder.getWhereClause();
                    String deletedCondition =
                        queryBuilder.buildXmlCondition("equalto", "OBJECTTYPE", StringUtils.toLowerCase(this.objectName));
                    String accessCondition = queryBuilder.buildXmlCondition("equalto", "ACCESSMODE", "Delete");
                    if (queryToUse.trim().startsWith("<and>"))
                        queryToUse = queryBuilder.buildAndBlock(queryToUse, deletedCondition, accessCondition);
                    else
                        queryToUse = queryBuilder.buildAndBlock(queryToUse, deletedCondition, accessCondition);
                    String pageSizeXml =
                        (pageSize > 0) && (pageSize <= 1000) ?
                        StringUtils.format("          <pagesize>{0}</pagesize>\r\n", new String[] { "" + pageSize }) :
                        "";
                    // This offset comes from the builder's row count, not from the offset field,
                    // and "0" is used when it is empty.
                    String offsetText =
                        StringUtils.format("          <offset>{0}</offset>\r\n",
                                           new String[] { StringUtils.isNullOrEmpty(queryBuilder.getRowCount()) ? "0" :
                                                          queryBuilder.getRowCount() });

                    // Only OBJECTKEY is selected, with no docparid.
                    operationXml =
                            buildSelectXml("        <query>\r\n          <object>{0}</object>\r\n{1}\n{2}\r\n{3}\r\n          <options>\r\n             <caseinsensitive>{4}</caseinsensitive>\r\n          </options>\r\n{5}\r\n{6}\r\n        </query>\r\n",
                                           objectName, "OBJECTKEY", queryToUse, queryBuilder.getOrderBy(), pageSizeXml,
                                           offsetText, "");
                }
            } else {//if filter is not blank
                if (StringUtils.isNullOrEmpty(resultId)) {
                    operationXml =
                            StringUtils.format("        <readMore>\r\n          <object>{0}</object>\r\n        </readMore>\r\n",
                                               new String[] { objectName });
                } else {
                    operationXml =
                            StringUtils.format("        <readMore>\r\n          <resultId>{0}</resultId>\r\n        </readMore>\r\n",
                                               new String[] { resultId });
                }
            }

        } else if (operation.equals("GETCOMPANYPREFERENCES")) {
            // The application comes from the Application criterion of the statement.
            this.companyPrefApplication =
                RecordUtils.findValue(((QueryInfo) context.getAttribute("query")).getStatement().getCriteria(),
                                      "Application");
            if (StringUtils.equalsIgnoreCase("GEN", this.companyPrefApplication)) {
                operationXml = StringUtils.formatValue("\t<get_companyprefs application=\"{0}\"/>", "GEN");
            } else {
                operationXml =
                        StringUtils.formatValue("\t<get_companyprefs application=\"{0}\"/>", companyPrefApplication);
            }
        } else if (operation.equals("GETTRIALBALANCES")) {
            // The period name comes from the ReportingPeriodName criterion, falling back to the
            // request parameter of the same name.
            QueryInfo query = (QueryInfo) this.context.getAttribute("query");
            String showZeroBalances = "";
            String showDeptDetail = "";
            String showLocDetail = "";
            this.reportingPeriodName =
                RecordUtils.findValue(query.getStatement().getCriteria(), "ReportingPeriodName");
            if (StringUtils.isNullOrEmpty(this.reportingPeriodName)) {
                this.reportingPeriodName = requestParams.get("ReportingPeriodName");
            }
            String periodXml = "";
            //the detail table names force their own detail flag on.
            if (StringUtils.equalsIgnoreCase(this.objectName, "TrialBalancesDepartmentDetail")) {
                showZeroBalances = StringUtils.toBoolean(RecordUtils.findValue(query.getStatement().getCriteria(),
                                                                               "ShowZeroBalances"), false) + "";
                showDeptDetail = "true";
                showLocDetail =
                        StringUtils.toBoolean(RecordUtils.findValue(query.getStatement().getCriteria(),
                                                                    "ShowLocationDetail"), false) + "";
            } else if (StringUtils.equalsIgnoreCase(this.objectName, "TrialBalancesLocationDetail")) {
                showZeroBalances = StringUtils.toBoolean(RecordUtils.findValue(query.getStatement().getCriteria(),
                                                                               "ShowZeroBalances"), false) + "";
                showDeptDetail =
                        StringUtils.toBoolean(RecordUtils.findValue(query.getStatement().getCriteria(),
                                                                    "ShowDepartmentDetail"), false) + "";
                showLocDetail = "true";
            } else {
                showZeroBalances = StringUtils.toBoolean(RecordUtils.findValue(query.getStatement().getCriteria(),
                                                                               "ShowZeroBalances"), false) + "";
                showDeptDetail = StringUtils.toBoolean(RecordUtils.findValue(query.getStatement().getCriteria(),
                                                                             "ShowDepartmentDetail"), false) + "";
                showLocDetail = StringUtils.toBoolean(RecordUtils.findValue(query.getStatement().getCriteria(),
                                                                            "ShowLocationDetail"), false) + "";
            }
            // Boolean text is lower-cased because toBoolean results are concatenated as "true" or
            // "false".
            periodXml =
                    StringUtils.format("\r\n\t\t<showzerobalances>{0}</showzerobalances>\r\n\t\t<showdeptdetail>{1}</showdeptdetail>\r\n\t\t<showlocdetail>{2}</showlocdetail>",
                                       new String[] { showZeroBalances.toLowerCase(), showDeptDetail.toLowerCase(),
                                                      showLocDetail.toLowerCase() });
            String datePeriodXml = "";
            String startDate = RecordUtils.findValue(query.getStatement().getCriteria(), "StartDate");
            String endDate = RecordUtils.findValue(query.getStatement().getCriteria(), "EndDate");
            // StartDate and EndDate together give explicit date elements. Without both, a
            // reporting period name is required and otherwise the query is rejected; one date
            // alone falls through to the period name.
            if (!StringUtils.isNullOrEmpty(startDate) && !StringUtils.isNullOrEmpty(endDate)) {
                IntacctDate startDateObj = IntacctDate.parse(startDate, false, true);
                IntacctDate endDateObj = IntacctDate.parse(endDate, false, true);
                datePeriodXml =
                        StringUtils.format("\r\n\t\t<startdate>\r\n\t\t\t<year>{0}</year>\r\n\t\t\t<month>{1}</month>\r\n\t\t\t<day>{2}</day>\r\n\t\t</startdate>\r\n\t\t<enddate>\r\n\t\t\t<year>{3}</year>\r\n\t\t\t<month>{4}</month>\r\n\t\t\t<day>{5}</day>\r\n\t\t</enddate>",
                                           new String[] { startDateObj.getYear() + "", startDateObj.getMonth() + "",
                                                          startDateObj.getDay() + "", endDateObj.getYear() + "",
                                                          endDateObj.getMonth() + "", endDateObj.getDay() + "" });
            } else if (StringUtils.isNullOrEmpty(reportingPeriodName)) {
                throw new SchemaException("",
                                          "Either the StartDate and EndDate or the ReportingPeriodName must be specified to query TrialBalances.");
            } else {
                datePeriodXml = "\r\n\t\t<reportingperiodname>" + StringUtils.escapeXml(reportingPeriodName) +
                                "</reportingperiodname>";
            }
            operationXml = "\t<get_trialbalance>" + datePeriodXml + periodXml + "\r\n\t</get_trialbalance>\r\n";

        } else if (operation.equals("DESCRIBECUSTOMREPORT")) {
            // ReportName is required; the report is described with returnDef true.
            String reportName = requestParams.get("ReportName");

            if (StringUtils.isNullOrEmpty(reportName)) {
                throw new SchemaException("", "Please specify the ReportName parameter.");
            }
            operationXml = "\t<readReport returnDef=\"true\">\r\n\t\t<report>" + StringUtils.escapeXml(reportName) +
                           "</report>\r\n\t</readReport>\r\n";
        } else if (operation.equals("DESCRIBEINTERACTIVECUSTOMREPORT")) {
            // Same as DESCRIBECUSTOMREPORT but for interactive reports.
            String reportName = requestParams.get("ReportName");
            if (StringUtils.isNullOrEmpty(reportName)) {
                throw new SchemaException("", "Please specify the ReportName parameter.");
            }
            operationXml =
                    "\t<readReport type=\"interactive\" returnDef=\"true\">\r\n\t\t<report>" +
                    StringUtils.escapeXml(reportName) +
                    "</report>\r\n\t</readReport>\r\n";
        } else if (operation.equals("QUERYCUSTOMREPORT")) {
            // ReportName is checked, while the readMore request itself carries ReportID.
            String reportName = requestParams.get("ReportName");
            String reportID = requestParams.get("ReportID");

            if (StringUtils.isNullOrEmpty(reportName)) {
                throw new SchemaException("", "Please specify the ReportName parameter.");
            }

            operationXml = "\t<readMore>\r\n\t\t<reportId>" + StringUtils.escapeXml(reportID) +
                           "</reportId>\r\n\t</readMore>\r\n";

        } else if (operation.equals("GETCUSTOMREPORTID")) {
            // Builds report arguments from pseudo-columns whose internal names have values in the
            // criteria; columns without a value are skipped.
            String reportName = requestParams.get("ReportName");

            String argXml = "";
            String args = "";
            //Loop through and find all the arguments
            for (Column column : columns.getColumns()) {
                if (StringUtils.toBoolean(column.getProperty("ispseudocolumn"), false)) {
                    String originalName = column.getProperty("other:internalname");
                    String idValue = RecordUtils.findValue(query.getStatement().getCriteria(), originalName);
                    int type = column.getType();
                    if (!StringUtils.isNullOrEmpty(idValue)) {
                        if (type == Types.DATE) {
                            // Defaults of 1/1/1 and the current date apply per date column and are
                            // narrowed by any >= or <= comparisons found by findDateBounds.
                            startDate = new IntacctDate(1, 1, 1);
                            endDate = IntacctDate.now();
                            findDateBounds(query.getStatement().getCriteria(), originalName);
                            String endDateString = StringUtils.formatDate(endDate.toDate(), "MM/dd/yyyy");
                            String startDateString = StringUtils.formatDate(startDate.toDate(), "MM/dd/yyyy");
                            // Both bounds are sent as MM/dd/yyyy text inside the argument element
                            // named after the column's internal name.
                            String datePeriodXml =
                                "\r\n\t\t\t<FROM_DATE>" + startDateString + "</FROM_DATE>\r\n\t\t\t<TO_DATE>" +
                                endDateString + "</TO_DATE>";
                            argXml +=
                                    "\r\n\t\t<" + originalName + ">" + datePeriodXml + "</" + originalName + ">";

                        } else {
                            argXml +=
                                    "\r\n\t\t<" + originalName + ">" + StringUtils.escapeXml(idValue) + "</" +
                                    originalName + ">\r\n";
                        }
                    }
                }
            }
            // The arguments element is added only when at least one argument was built.
            if (!StringUtils.isNullOrEmpty(argXml)) {
                args = "\r\n\t<arguments>" + argXml + "\r\n\t</arguments>";
            }
            operationXml =
                    "\t<readReport returnDef=\"false\">\r\n\t\t<report>" + StringUtils.escapeXml(reportName) +
                    "</report>" + args +
                    "\r\n\t</readReport>\r\n";

        }

        else if (operation.equalsIgnoreCase("INSERT") || operation.equalsIgnoreCase("UPDATE")) {
            // Under the new model, legacy-only objects are refused before any values are read.
            if (!useLegacy && ((operation.equalsIgnoreCase("INSERT") &&
                                StringUtils.inArray(legacyOnlyInsertObjects, this.objectName, true)) ||
                               (operation.equalsIgnoreCase("UPDATE") &&
                                StringUtils.inArray(legacyOnlyWriteObjects, this.objectName, true)))) {
                throw ExceptionFactory.create("IntacctException",
                                              StringUtils.format("The operation is not supported for table [{0}] in the API. Set UseLegacy to true.",
                                                                 new String[] { this.objectName }), new Object[0]);

            }
            //collect the column names of the statement and the builder's extra fields.
            Record[] records = collectRecordValues();
            // Extra columns from the builder are appended after the statement fields: with 3
            // statement fields and 2 updated fields, values has 5 entries, the extra ones at
            // indexes 3 and 4.
            queryBuilder.addUpdateColumns(records[0]);
            int numColumns = query.getStatement().getFields().size();
            ArrayList<String> updatedFields = queryBuilder.getUpdatedFields();
            int updatedCount = (updatedFields != null ? updatedFields.size() : 0);
            String[] values = new String[numColumns + updatedCount];
            for (int i = 0; i < numColumns; i++) {
                values[i] = query.getStatement().getFields().get(i).getName();
            }
            if (updatedCount > 0) {
                for (int i = 0; i < updatedCount; i++) {
                    values[i + numColumns] = updatedFields.get(i);
                }
            }
            // Legacy GLBATCH inserts use the create_gltransaction layout; ARINVOICE uses mapped
            // standard fields; everything else goes through buildEntries, and only the first built
            // request is sent.
            if (StringUtils.equalsIgnoreCase(this.objectName, "GLBATCH") && useLegacy &&
                operation.equalsIgnoreCase("INSERT")) {
                operationXml = buildGlTransaction(records, values, numColumns + updatedCount);
            } else if (StringUtils.equalsIgnoreCase(this.objectName, "ARINVOICE")) {
                // mapColumns renames and lower-cases values in place, so the same array then
                // serves as params and buildCustomFields sees the renamed names.
                operationXml =
                        buildEntries(mapColumns(values, records), values, records, getOperationName()).get(0).toString();
            } else {
                operationXml = buildEntries(values, records, getOperationName()).get(0).toString();
            }
        } else if (operation.equalsIgnoreCase("DELETE")) {
            // The criteria text holds the key values of the statement.
            queryBuilder.buildCriteriaText();
            String id;
            if (StringUtils.equalsIgnoreCase(this.objectName, "GLBatch")) {
                // GLBatch deletes use only the first comma-separated key, for example "12,34"
                // gives "12".
                id = StringUtils.split(queryBuilder.getCriteriaText(), ",")[0];
            } else {
                id = queryBuilder.getCriteriaText();
            }
            // SUPDOC and ARTERM have their own delete functions; other objects use the generic
            // delete with the object name from the "table" request parameter.
            if (StringUtils.equalsIgnoreCase(this.objectName, "SUPDOC")) {
                operationXml =
                        StringUtils.format("<delete_supdoc key=\"{0}\"></delete_supdoc>",
                                           new String[] { queryBuilder.getCriteriaText() });
            } else if (StringUtils.equalsIgnoreCase(this.objectName, "ARTERM")) {
                operationXml = StringUtils.formatValue("<delete_arterm name=\"{0}\"></delete_arterm>", id);
            } else {
                operationXml =
                        StringUtils.format("        <delete>\r\n          <object>{0}</object>\r\n          <keys>{1}</keys>\r\n        </delete>",
                                           new String[] { requestParams.get("table"), id });
            }
        } else if (operation.equalsIgnoreCase("BULK")) {
            //the prepared operation XML is passed as the object name.
            operationXml = objectName;
        } else if (operation.equalsIgnoreCase("EXEC")) {
            // The body is the placeholder text {0}.
            operationXml = "{0}";
        } else if (operation.equalsIgnoreCase("GET_KEYS")) {
            // Lists only key fields of the object named by the Object parameter.
            operationXml =
                    StringUtils.format("        <get_list object=\"{0}\">\r\n          <fields><field>key</field></fields>\r\n    </get_list>\r\n",
                                       new String[] { context.getParameter("Object") });
        } else if (operation.equalsIgnoreCase("GET_CUSTOM_FIELDS")) {
            // The object name is lower-cased; the key is used as given.
            operationXml =
                    StringUtils.format("        <get object=\"{0}\" key=\"{1}\"/>\r\n",
                                       new String[] { StringUtils.toLowerCase(context.getParameter("Object")),
                                                      context.getParameter("key") });

        } else if (operation.equalsIgnoreCase("GET_DIMENSION_RESTRICTED_DATA")) {
            // Dimension and key come from the Dimension and Key parameters.
            operationXml =
                    StringUtils.format("       <getDimensionRestrictedData>\r\n           <DimensionValue>\r\n               <dimension>{0}</dimension>\r\n               <value>{1}</value>\r\n           </DimensionValue>\r\n       </getDimensionRestrictedData>\r\n",
                                       new String[] { context.getParameter("Dimension"), context.getParameter("Key") });
        }
        String contentXml =
            StringUtils.format("    <content>\r\n      <function controlid=\"cd\">\r\n{0}      </function>\r\n    </content>\r\n",
                               new String[] { operationXml });
        // The envelope order is control, then operation with authentication and content.
        String output =
            StringUtils.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request>\r\n{0}  <operation>\r\n{1}{2}  </operation>\r\n</request>",
                               new String[] { controlXml, authXml, contentXml });
        return output;
    }

    //override column names like whencreated to datecreated for these objects
    private String mapFieldName(String fieldName, String objectName) {
        // Renames date and exchange-rate fields for every object except apbill and contact,
        // matching case-insensitively. For example "WHENDUE" becomes "datedue"; BILLTO_CONTACTNAME
        // becomes billto only for ARInvoice; any other name is returned unchanged.
        String outputName = fieldName;
        // AP Bills and Contacts keep their names.
        if (StringUtils.equalsIgnoreCase(objectName, "apbill") || StringUtils.equalsIgnoreCase(objectName, "contact")) {
            return fieldName;
        } else if (fieldName.equalsIgnoreCase("Whencreated")) {
            outputName = "datecreated";
        } else if (fieldName.equalsIgnoreCase("Whendue")) {
            outputName = "datedue";
        } else if (fieldName.equalsIgnoreCase("Whenposted")) {
            outputName = "dateposted";
        } else if (fieldName.equalsIgnoreCase("EXCH_RATE_DATE")) {
            outputName = "exchratedate";
        } else if (fieldName.equalsIgnoreCase("EXCH_RATE_TYPE_ID")) {
            outputName = "exchratetype";
        } else if (fieldName.equalsIgnoreCase("BILLTO_CONTACTNAME") &&
                   StringUtils.equalsIgnoreCase(objectName, "ARInvoice")) {
            outputName = "billto";
        }
        return outputName;
    }

    /**
     * The template must match the argument count used here: with a docparid, {0} table, {1}
     * select, {2} docparid, {3} filter, {4} orderby, {5} caseinsensitive, {6} page size and {7}
     * offset; without one the docparid slot is dropped and the rest move down by one. The table is
     * lower-cased and caseinsensitive is always true.
     */
    private String buildSelectXml(String xml, String tableName, String fieldList, String queryString,
                                  ArrayList<String> orderBy, String pageSize, String pageOffset, String docParId) {

        String[] fields = new String[]{ };
        String docParIdXml = "";
        if (!StringUtils.isNullOrEmpty(fieldList)) {
            // Fields are split on commas without trimming, so spaces stay inside the field
            // elements.
            fields = fieldList.split(",");
        }
        StringBuilder selectBuilder = new StringBuilder();
        StringBuilder orderBuilder = new StringBuilder();

        if (fields != null || extraSelectFields.size() > 0) {
            // The select element is opened here and closed below once anything was appended.
            selectBuilder.append("          <select>\n");
        }

        for (String alias : fields) {
            selectBuilder.append(StringUtils.format("\t\t<field>{0}</field>\r\n", new String[] { alias }));
        }
        if (!StringUtils.isNullOrEmpty(docParId)) {
            docParIdXml = "\t<docparid>" + docParId + "</docparid>";
        }
        // Each extra entry "COLUMN,alias" becomes an element named by the alias, for example
        // "ID,count" gives <count>ID</count>.
        for (String selectString : extraSelectFields) {
            String[] parts = selectString.split(",");
            String objectAlias = parts[0];
            String keyAlias = parts[1];
            selectBuilder.append(StringUtils.format("\t\t<{1}>{0}</{1}>\r\n", new String[] { objectAlias, keyAlias }));
        }
        if (selectBuilder.length() > 0) {
            selectBuilder.append("          </select>\n");
        }
        // A non-empty query is wrapped in a filter element; an empty one stays empty.
        queryString = !StringUtils.isNullOrEmpty(queryString) ?
                      "\t\t<filter>\r\n" + queryString + "\t\t</filter>\r\n" : queryString;
        // Each order entry is "FIELD,direction"; "asc" in any case gives ascending and every other
        // value gives descending.
        if (orderBy.size() > 0) {
            orderBuilder.append("          <orderby>\n");
            for (String orderField : orderBy) {
                String[] parts = orderField.split(",");
                orderBuilder.append("             <order>\n");
                orderBuilder.append(StringUtils.format("\t\t<field>{0}</field>\n\t\t<{1}/>", new String[] { parts[0],
                        StringUtils.equalsIgnoreCase(parts[1], "asc") ? "ascending" : "descending" }));
                orderBuilder.append("             </order>\n");
            }
            orderBuilder.append("          </orderby>\n");
        }
        //build formatted query.
        if (!StringUtils.isNullOrEmpty(docParIdXml)) {
            return StringUtils.format(xml, new String[] {
                    tableName.toLowerCase(), selectBuilder.toString(), docParIdXml, queryString, orderBuilder.toString(),
                    "true", pageSize, pageOffset });
        } else {
            return StringUtils.format(xml, new String[] {
                    tableName.toLowerCase(), selectBuilder.toString(), queryString, orderBuilder.toString(), "true",
                    pageSize, pageOffset });
        }
    }

    //recurse through and find the date boundaries.
    private void findDateBounds(Expression expression, String internalName) throws SchemaException {
        // Walks compound expressions recursively and reads comparisons between the named column
        // and a value in either order. "col <= v" and "v >= col" set the end date; "col >= v" and
        // "v <= col" set the start date. Other operators are ignored, and an unparseable date
        // becomes the current date.
        if (expression instanceof CompoundExpression) {
            CompoundExpression compound = (CompoundExpression) expression;
            findDateBounds(compound.getLeft(), internalName);
            findDateBounds(compound.getRight(), internalName);
        } else if (expression instanceof ComparisonExpression) {
            boolean reverse = false;
            ComparisonExpression comparison = (ComparisonExpression) expression;
            ColumnValue column = new ColumnValue();
            ColumnValue value = new ColumnValue();
            try {
                if ((comparison.getLeft() instanceof ColumnExpression) &&
                    (comparison.getRight() instanceof ValueExpression)) {
                    value = RecordUtils.loadValue((ValueExpression) comparison.getRight(), value);
                    column = RecordUtils.loadColumn((ColumnExpression) comparison.getLeft(), column,
                                                    this.columns, "other:internalname");
                } else if ((comparison.getRight() instanceof ColumnExpression) &&
                           (comparison.getLeft() instanceof ValueExpression)) {
                    // reverse marks value-first comparisons, which flips the meaning of the
                    // operator.
                    reverse = true;
                    value = RecordUtils.loadValue((ValueExpression) comparison.getLeft(), value);
                    column = RecordUtils.loadColumn((ColumnExpression) comparison.getRight(), column,
                                                    this.columns, "other:internalname");
                }
                // The column is matched by its other:internalname value, ignoring case.
                if (column.getValue().toLowerCase().equals(internalName.toLowerCase())) {
                    ComparisonOperator op = comparison.getOperator();
                    if (reverse && op.equals(ComparisonOperator.BIGGER_EQUAL)) {
                        this.endDate =
                                new IntacctDate(StringUtils.parseDateValue(value.getValue(), IntacctDate.now().toDate()));
                    } else if (!reverse && op.equals(ComparisonOperator.SMALLER_EQUAL)) {
                        this.endDate =
                                new IntacctDate(StringUtils.parseDateValue(value.getValue(), IntacctDate.now().toDate()));
                    } else if (reverse && op.equals(ComparisonOperator.SMALLER_EQUAL)) {
                        this.startDate =
                                new IntacctDate(StringUtils.parseDateValue(value.getValue(), IntacctDate.now().toDate()));
                    } else if (!reverse && op.equals(ComparisonOperator.BIGGER_EQUAL)) {
                        this.startDate =
                                new IntacctDate(StringUtils.parseDateValue(value.getValue(), IntacctDate.now().toDate()));
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * For each expression field, every child becomes a "COLUMN,alias" entry with an upper-case
     * column and lower-case alias. A star child uses the first key column, or the first column
     * when none is a key, so COUNT(*) AS Total gives "KEYCOL,total" when KEYCOL is the key.
     */
    private ArrayList<String> getExtraSelectFields(FieldList<Field> list) throws SchemaException {
        ArrayList<String> selectFields = new ArrayList<String>();
        for (Field field : list) {
            if (field instanceof ExpressionField) {
                FieldList parts = ((ExpressionField) field).getChildren();
                Column column = null;
                for (int k = 0; k < parts.size(); k++) {
                    if (parts.get(k) instanceof StarExpression) {
                        if (column == null) {
                            column = this.columns.getColumns()[0];
                            for (Column candidate : this.columns.getColumns()) {
                                if (candidate.isKey()) {
                                    column = candidate;
                                    break;
                                }
                            }
                        }
                        selectFields.add(column.getName().toUpperCase() + "," + field.getName().toLowerCase());
                    } else {
                        selectFields.add(((ColumnExpression) parts.get(k)).getName().toUpperCase() + "," +
                                field.getName().toLowerCase());
                    }
                }
            }
        }
        return selectFields;
    }

    /**
     * Reads back the item table rows of a record as an item list XML.
     * @param recno
     * @param tableName
     * @return
     * @throws SchemaException
     */
    public String buildItemList(String recno, String tableName) throws SchemaException {

        // Reads the parent record by its record number with a READ request and renders its item
        // rows. The column map is loaded only when empty, so the first table it was loaded for is
        // reused by later calls. Null values become empty elements and other values are escaped.
        Record params = context.createRecord();
        StringUtils.copyValues(this.requestParams, params, false);
        String itemName = "";
        String itemTableName = this.getItemTableName(tableName);
        this.loadColumnMap(tableName, this.getItemTableName(tableName));
        String columnList = StringUtils.join(",", StringUtils.toArray(this.columnMap));
        columnList = columnList.toUpperCase();
        String returnXml = "";
        // The record number is sent as the READ key list; the page size has no effect on READ.
        params.put("data",
                    this.buildOperationRequest("READ", tableName.toLowerCase(), "", 1000, "", recno, ""));
        // The table name passed on is a path of parent, entries table and item table, all
        // lower-cased.
        params.put("tablename",
                    tableName.toLowerCase() + "/" + IntacctMetadataClient.getEntriesTableName(tableName, this.useLegacy) +
                    "/" + itemTableName.toLowerCase());
        // No rows pushed and no limit, so all returned item rows are mapped.
        params.put("pushedrows", "0");
        params.put("limit", "-1");
        // RecordMapper reads the column map from this attribute to map returned fields.
        this.context.setAttribute("columnsMap", this.columnMap);
        Record[] records = this.context.execute(new RecordMapper(), params);
        itemName = this.getItemTableName(tableName);
        // For GLBATCH the result looks like <GLENTRY_ItemList> followed by one <GLENTRY> element
        // per row, each holding one element per mapped column.
        returnXml = "<" + itemName + "_ItemList>\r\n";
        for (Record rec : records) {
            String lineXml = "  <" + itemName + ">";
            String[] cols = StringUtils.splitList(columnList, true);
            for (String col : cols) {
                String cv = rec.get(col);
                if (cv == null) {
                    cv = "";
                } else {
                    cv = StringUtils.escapeXml(cv);
                }
                lineXml += "<" + col + ">" + cv + "</" + col + ">";
            }
            lineXml += "</" + itemName + ">\r\n";
            returnXml = returnXml + lineXml;
        }
        returnXml = returnXml + "</" + itemName + "_ItemList>";
        return returnXml;
    }

    /**
     * The condition on the parent key of an item list: SQL text in legacy mode, an XML filter otherwise.
     */
    private String buildParentKeyCondition(String tableName, String recno) throws SchemaException {
        // Legacy mode gives SQL text and the new model an XML equalto element. For GLBATCH and
        // record 42: "Batchno = '42'", or a field element holding BATCHNO and a value element
        // holding 42. A table with no known parent key gives an empty field name.
        String queryString = getParentKeyName(tableName) + " = '" + recno + "'";
        if (!useLegacy) {
            queryString =
                    StringUtils.format("<equalto>\n<field>{0}</field>\n<value>{1}</value>\n</equalto>\n",
                                       new String[] { getParentKeyName(tableName).toUpperCase(), recno });
        }
        return queryString;
    }

    /**
     * Performs a read back for the associated table related to the Member Type (Collections).
     * @param recno
     * @param tableName
     * @return
     * @throws SchemaException
     */
    public String buildMemberItemList(String recno, String tableName, Record rec) throws SchemaException {

        // A GLACCTGRP record is read back through the member table chosen by its MEMBERTYPE; an
        // unknown type returns an empty string and sends no request.
        String memberType = getMemberTableName(tableName, rec.get("MEMBERTYPE"));
        if (StringUtils.isNullOrEmpty(memberType))
            return "";
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<").append(memberType).append("_ItemList>\r\n");
        Record params = context.createRecord();
        StringUtils.copyValues(requestParams, params, false);
        String queryString = buildParentKeyCondition(tableName, recno);
        loadColumnMap(memberType, getMemberTableName(tableName, rec.get("MEMBERTYPE")));
        String columnList = StringUtils.join(",", StringUtils.toArray(columnMap));
        // The SELECT is built from the parent key condition and the mapped columns, so the
        // builder's own criteria and fields are not used.
        String data = buildOperationRequest("SELECT", memberType, "", 1000, "",
                                            queryString, columnList);
        params.put("data", data);
        params.put("tablename", memberType);
        params.put("pushedrows", "0");
        params.put("limit", "-1");
        context.setAttribute("columnsMap", columnMap);
        Record[] records = context.execute(new RecordMapper(), params);
        for (Record memberRecord : records) {
            xmlBuilder.append("  <").append(memberType).append(">");
            String[] cols = StringUtils.splitList(columnList, true);
            for (String col : cols) {
                String cv = memberRecord.get(col);
                if (cv == null) {
                    cv = "";
                }
                // Null values become empty elements; all values are escaped.
                xmlBuilder.append("<").append(col).append(">").append(StringUtils.escapeXml(cv)).append("</").append(col).append(">");
            }
            xmlBuilder.append("</").append(memberType).append(">\r\n");
        }
        xmlBuilder.append("</").append(memberType).append("_ItemList>");
        // Cleared so the next call loads the columns of its own member type; the other item-list
        // builders keep the map.
        columnMap.clear();
        return xmlBuilder.toString();
    }

    /**
     * Performs a read back for the associated table related Collection object.
     * @param recno
     * @param tableName
     * @return
     * @throws SchemaException
     */
    public String buildFilteredItemList(String recno, String tableName) throws SchemaException {

        // Reads item rows through a SELECT on the item table filtered by the parent key. Null
        // values are written as the text "null" and then removed by the final replace, which also
        // empties any genuine value that was exactly "null".
        String itemName = this.getItemTableName(tableName);
        String returnXml = "<" + itemName + "_ItemList>\r\n";
        Record params = context.createRecord();
        StringUtils.copyValues(this.requestParams, params, false);
        String queryString = buildParentKeyCondition(tableName, recno);
        loadColumnMap(tableName, getItemTableName(tableName));
        String columnList = StringUtils.join(",", StringUtils.toArray(columnMap));
        String data = this.buildOperationRequest("SELECT", this.getItemTableName(tableName), "", 1000, "", queryString,
                                                 columnList);
        params.put("data", data);
        params.put("tablename", this.getItemTableName(tableName));
        params.put("pushedrows", "0");
        params.put("limit", "-1");
        this.context.setAttribute("columnsMap", this.columnMap);
        Record[] records = this.context.execute(new RecordMapper(), params);
        for (Record rec : records) {
            String lineXml = "  <" + itemName + ">";
            String[] cols = StringUtils.splitList(columnList, true);
            for (String col : cols) {
                String cv = rec.get(col);
                if (cv == null) {
                    cv = "null";
                }
                lineXml = lineXml + "<" + col + ">" + StringUtils.escapeXml(cv) + "</" + col + ">";
            }
            lineXml += "</" + itemName + ">\r\n";
            returnXml = returnXml + lineXml;
        }
        returnXml = returnXml + "</" + itemName + "_ItemList>";
        returnXml = StringUtils.replace(returnXml, ">null</", "></");
        return returnXml;
    }

    /**
     * Reads the Sodocumentsubtotals rows of a record as an item list XML.
     * @param recno
     * @param tableName
     * @return - Subtotal XML item list.
     * @throws SchemaException
     */
    public String buildSubtotalItemList(String recno, String tableName) throws SchemaException {
        // Reads the Sodocumentsubtotals rows of a record with a SELECT filtered by parent key;
        // unlike buildFilteredItemList, the "null" text for missing values is kept.
        String itemName = "Sodocumentsubtotals";
        String returnXml = "<" + itemName + "_ItemList>\r\n";
        Record params = context.createRecord();
        StringUtils.copyValues(this.requestParams, params, false);
        String queryString = buildParentKeyCondition(tableName, recno);
        // The subtotal column map is loaded once per instance and reused.
        loadSubtotalColumnMap();
        String columnList = StringUtils.join(",", StringUtils.toArray(subtotalColumnMap));
        columnList = columnList.toUpperCase();
        String data = this.buildOperationRequest("SELECT", itemName, "", 1000, "", queryString, columnList);
        params.put("data", data);
        params.put("tablename", itemName);
        params.put("pushedrows", "0");
        params.put("limit", "-1");
        context.setAttribute("columnsMap", subtotalColumnMap);
        Record[] records = context.execute(new RecordMapper(), params);
        for (Record rec : records) {
            String lineXml = "  <" + itemName + ">";
            String[] cols = StringUtils.splitList(columnList, true);
            for (String col : cols) {
                String cv = rec.get(col);
                if (cv == null) {
                    cv = "null";
                }
                lineXml = lineXml + "<" + col + ">" + StringUtils.escapeXml(cv) + "</" + col + ">";
            }
            lineXml += "</" + itemName + ">\r\n";
            returnXml = returnXml + lineXml;
        }
        returnXml = returnXml + "</" + itemName + "_ItemList>";
        return returnXml;

    }

    /**
     * Loads the Sodocumentsubtotals columns only when the map is empty, by sending a LIST_COLUMNS
     * request and mapping each internal name to its lower-cased column name.
     */
    private void loadSubtotalColumnMap() throws SchemaException {
        if (this.subtotalColumnMap.size() == 0) {
            Record params = context.createRecord();
            StringUtils.copyValues(this.requestParams, params, false);
            params.put("tablename", "Sodocumentsubtotals");
            String cols = this.buildRequest("LIST_COLUMNS", "Sodocumentsubtotals");
            params.put("data", cols);
            Record[] records = context.execute(new ColumnMapper(), params);
            for (Record rec : records) {
                this.subtotalColumnMap.put(rec.get("other:internalname"), rec.get("columnname").toLowerCase());
            }
        }
    }

    /**
     * Returns the first key column, or the first column when none is a key; it needs columns
     * loaded and non-empty.
     */
    public Column getDisplayColumn() throws SchemaException {
        Column displayColumn = columns.getColumns()[0];
        for (Column column : columns.getColumns()) {
            if (column.isKey()) {
                displayColumn = column;
                break;
            }
        }
        return displayColumn;
    }

    /**
     * Returns the column that links item rows to their parent record.
     */
    public String getParentKeyName(String entityName) throws SchemaException {
        // Only the listed tables have a parent key; any other name returns an empty string.
        if (entityName.toUpperCase().equals("GLBATCH")) {
            return "Batchno";
        } else if (entityName.toUpperCase().equals("TIMESHEET")) {
            return "Timesheetkey";
        } else if (entityName.toUpperCase().equals("SODOCUMENT")) {
            return "Dochdrno";
        } else if (entityName.toUpperCase().equals("ALLOCATION")) {
            return "AllocationKey";
        } else if (entityName.toUpperCase().equals("APBILL")) {
            return "RecordKey";
        } else if (entityName.toUpperCase().equals("GLBUDGETHEADER")) {
            return "BudgetKey";
        } else if (entityName.toUpperCase().equals("GLACCTGRP")) {
            return "ParentKey";
        }

        return "";
    }

    /**
     * Returns the member table of a GLACCTGRP record for its member type.
     */
    public String getMemberTableName(String tableName, String originalMemberType) throws SchemaException {
        // Only GLACCTGRP has member tables; "Statistical" variants map to the same tables as their
        // plain forms, and anything else returns an empty string.
        if (tableName.toUpperCase().equals("GLACCTGRP")) {
            if (StringUtils.equalsIgnoreCase(originalMemberType, "Category") ||
                StringUtils.equalsIgnoreCase(originalMemberType, "Statistical Category")) {
                return "GLCOACATMEMBER";
            } else if (StringUtils.equalsIgnoreCase(originalMemberType, "Accounts") ||
                       StringUtils.equalsIgnoreCase(originalMemberType, "Statistical Accounts")) {
                return "ACCTRANGE";
            } else if (StringUtils.equalsIgnoreCase(originalMemberType, "Computation")) {
                return "GLCOMPGRPMEMBER";
            } else if (StringUtils.equalsIgnoreCase(originalMemberType, "Groups")) {
                return "GLACCTGRPMEMBER";
            }
        }
        return "";
    }

    /**
     * Returns the item (line) table of a table, or an empty string.
     */
    public String getItemTableName(String tableName) {
        // Legacy mode checks its own list first, so ARINVOICE maps to itself in legacy mode but to
        // ARINVOICEITEM under the new model. Names in neither list return an empty string, which
        // callers treat as having no item table.
        if (this.useLegacy) {
            if (tableName.toUpperCase().equals("APRECURBILL")) {
                return "APRECURBILLENTRY";
            } else if (tableName.toUpperCase().equals("ARADJUSTMENT")) {
                return "ARADJUSTMENTITEM";
            } else if (tableName.toUpperCase().equals("ARRECURINVOICE")) {
                return "ARRECURINVOICEENTRY";
            } else if (tableName.toUpperCase().equals("BANKFEE")) {
                return "BANKFEEENTRY";
            } else if (tableName.toUpperCase().equals("CCTRANSACTION")) {
                return "CCTRANSACTIONENTRY";
            } else if (tableName.toUpperCase().equals("CHARGEPAYOFF")) {
                return "CHARGEPAYOFFENTRY";
            } else if (tableName.toUpperCase().equals("CREDITCARDFEE")) {
                return "CREDITCARDFEEENTRY";
            } else if (tableName.toUpperCase().equals("DEPOSIT")) {
                return "DEPOSITENTRY";
            } else if (tableName.toUpperCase().equals("FUNDSTRANSFER")) {
                return "FUNDSTRANSFERENTRY";
            } else if (tableName.toUpperCase().equals("OTHERRECEIPTS")) {
                return "OTHERRECEIPTSENTRY";
            } else if (tableName.toUpperCase().equals("PJESTIMATE")) {
                return "PJESTIMATEENTRY";
            } else if (tableName.toUpperCase().equals("CONTRACTBILLINGSCHEDULE")) {
                return "CONTRACTBILLINGSCHEDULEENTRY";
            } else if (tableName.toUpperCase().equals("GENINVOICEPREVIEW")) {
                return "GENINVOICEPREVIEWLINE";
            } else if (tableName.toUpperCase().equals("EXPENSEADJUSTMENTS")) {
                return "EXPENSEADJUSTMENTSITEM";
            } else if (tableName.toUpperCase().equals("INVDOCUMENT")) {
                return "INVDOCUMENTENTRY";
            } else if (tableName.toUpperCase().equals("ARINVOICE")) {
                return "ARINVOICE";
            }
        }
        if (tableName.toUpperCase().equals("GLBATCH")) {
            return "GLENTRY";
        } else if (tableName.toUpperCase().equals("TIMESHEET")) {
            return "TIMESHEETENTRY";
        } else if (tableName.toUpperCase().equals("SODOCUMENT")) {
            return "SODOCUMENTENTRY";
        } else if (tableName.toUpperCase().equals("PODOCUMENT")) {
            return "PODOCUMENTENTRY";
        } else if (tableName.toUpperCase().equals("ALLOCATION")) {
            return "ALLOCATIONENTRY";
        } else if (tableName.toUpperCase().equals("APBILL")) {
            return "APBILLITEM";
        } else if (tableName.toUpperCase().equals("ARINVOICE")) {
            return "ARINVOICEITEM";
        } else if (tableName.toUpperCase().equals("GLBUDGETHEADER")) {
            return "GLBUDGETITEM";
        } else if (tableName.toUpperCase().equals("VENDOR")) {
            return "VENDORBANKFILEDETAIL";
        }
        return "";
    }

    public void loadColumnMap(String tableName, String itemTableName) throws SchemaException {
        // The map is loaded only when empty: a LIST_COLUMNS request on the item table fills
        // internal name to lower-cased column name, and it stays until cleared.
        if (this.columnMap.size() == 0) {
            Record params = context.createRecord();
            StringUtils.copyValues(this.requestParams, params, false);
            params.put("tablename", itemTableName);
            String cols = this.buildRequest("LIST_COLUMNS", itemTableName);
            params.put("data", cols);
            Record[] records = context.execute(new ColumnMapper(), params);
            for (Record rec : records) {
                this.columnMap.put(rec.get("other:internalname"), rec.get("columnname").toLowerCase());
            }
        }
    }

    /**
     * Executes the current write statement as batch requests.
     *
     * @returns true if the statement had a target table and was run as a batch.
     *
     * @throws SchemaException
     */
    protected boolean executeBatch() throws SchemaException {
        // Runs the statement's writes as bulk requests. Rows of the target table are read through
        // the session executor; deletes collect delete keys and inserts or updates become entries.
        // Each prepared operation is wrapped with buildRequest BULK, put into requestParams data
        // and executed with BatchResultMapper. Returns true whenever a target table exists, even
        // if no rows were read.
        boolean executed = false;
        String targetTable = resolveObjectName();
        if (operation != Operation.UNKNOWN && !StringUtils.isNullOrEmpty(targetTable)) {
            String operationName = this.getOperationName();
            String tableName = this.objectName;
            StringBuffer deleteXml = new StringBuffer();
            Vector batchOperations = new Vector();
            executed = true;
            // Sets keyColumnName and deleteKeyColumnName, which applyResults uses.
            getKeyName(columns);

            session = ((Session) this.connection).getExecutor();
            try {
                // Any failure to read the rows becomes a SchemaException with its message.
                resultSet = session.executeQuery(new SqlQuery(targetTable));
            } catch (Exception e) {
                throw new SchemaException("", ExceptionMessages.getMessage(e));
            }

            ResultSetHelper helper =
                new ResultSetHelper(this.resultSet, this.query, this.connection, this.columns, true);
            if (resultSet.getRowCount() > 0) {
                if (operationName.equals("delete")) {

                    int count = 0;
                    //performs a batch delete
                    if (StringUtils.equalsIgnoreCase(this.objectName, "ARTerm")) {
                        while (resultSet.next()) {
                            for (int currentCol = 0; currentCol < helper.columnNames.length; currentCol++) {
                                String alias = helper.columnNames[currentCol];
                                Column column = RecordUtils.findColumn(helper.columns[currentCol].getName(), this.columns);
                                String keyValue = resultSet.getString(resultSet.findColumn(alias));
                                if (StringUtils.toBoolean(column.getProperty("other:isDeleteKey"), false)) {
                                    batchOperations.add(StringUtils.formatValue("<delete_arterm name=\"{0}\"></delete_arterm>",
                                                                                keyValue));
                                    break;
                                }
                            }
                        }
                    } else {
                        // Other deletes join the delete key of each row with commas inside one
                        // delete element, flushing every MAX_BATCH_OBJECTS rows. For 250 rows this
                        // gives three requests holding 100, 100 and 50 keys.
                        while (resultSet.next()) {
                            if (deleteXml.length() == 0) {
                                deleteXml.append("<").append(operationName).append(">");
                                deleteXml.append("<object>").append(tableName).append("</object>");
                                deleteXml.append("<keys>");
                            } else {
                                deleteXml.append(",");
                            }
                            for (int currentCol = 0; currentCol < helper.columnNames.length; currentCol++) {
                                String alias = helper.columnNames[currentCol];
                                String srcName = helper.columns[currentCol].getName();
                                String keyvalue = resultSet.getString(resultSet.findColumn(alias));
                                if (StringUtils.toBoolean(RecordUtils.findColumn(srcName, this.columns)
                                                                     .getProperty("other:isDeleteKey"), false)) {
                                    deleteXml.append(keyvalue);
                                    break;
                                }
                            }
                            //flush the keys every MAX_BATCH_OBJECTS rows.
                            if (++count == MAX_BATCH_OBJECTS) {
                                deleteXml.append("</keys>");
                                deleteXml.append("</").append(operationName).append(">");
                                batchOperations.add(deleteXml.toString());
                                deleteXml.setLength(0);
                                count = 0;
                            }
                        }
                        // The last partial group is closed only when it holds at least one key.
                        if (!deleteXml.toString().equals("<" + operationName + ">") && deleteXml.length() != 0) {
                            deleteXml.append("</keys>");
                            deleteXml.append("</" + operationName + ">");
                            batchOperations.add(deleteXml.toString());
                        }
                    }
                } else {
                    // Inserts and updates turn all rows into records first, then into entry
                    // requests.
                    Record[] records = readResultRows(helper);
                    if (StringUtils.equalsIgnoreCase(this.objectName, "GLBatch")) {
                        // readResultRows can add an ItemAggregate field to the statement through
                        // addItemAggregate, so the helper is rebuilt to pick up the current field
                        // list.
                        helper = new ResultSetHelper(this.resultSet, this.query, this.connection, this.columns, true);
                    }
                    batchOperations = buildEntries(helper.aliases, records, operationName);
                }
            }

            if (batchOperations.size() > 0) {
                results.clear();
                for (int i = 0; i < batchOperations.size(); i++) {
                    // BULK uses the prepared operation XML as the function body.
                    String operationXml = buildRequest("BULK", batchOperations.get(i).toString());
                    requestParams.put("data", operationXml);
                    if (operationName.equals("delete")) {
                        if (StringUtils.equalsIgnoreCase(this.objectName, "ARTerm")) {
                            String requestName = batchOperations.get(i).toString();
                            // The ARTerm name is cut out of its element, for example
                            // <delete_arterm name="N30"></delete_arterm> gives "N30".
                            String inputName = requestName.substring("<delete_arterm name=\"".length(), requestName.length());
                            String entities = inputName.substring(0, inputName.length() - "\"></delete_arterm>".length());
                            requestParams.put("operationdeletekeys", entities);
                        } else {
                            String requestName = batchOperations.get(i).toString();
                            // The key list is cut out between the object and keys prefix and the
                            // closing tags, for example "1,2,3"; this depends on the exact text
                            // built above.
                            String inputName =
                                requestName.substring(("<delete><object>" + tableName + "</object><keys>").length(),
                                                      requestName.length());
                            String entities = inputName.substring(0, inputName.length() - "</keys></delete>".length());
                            requestParams.put("operationdeletekeys", entities);
                        }
                    }
                    // Results of every batch are appended to results in request order.
                    for (Record record : ((ApiContext) this.context).execute(new BatchResultMapper(), requestParams)) {
                        results.add(record);
                    }
                }
            }
        }
        return executed;
    }

    protected void applyResults(Vector<Record> records) throws SchemaException {
        // Copies status fields into Success, ErrorStatusCode, ErrorMessage and ErrorDescription
        // for each record, where a failed record gets its status code as the description. An empty
        // key is filled from the delete key, and the changes go to the session through
        // RecordUtils.writeBack with one or two VARCHAR key columns.
        int keySize = 1;
        if (session == null) {
            session = ((Session) this.connection).getExecutor();
        }
        // A second write-back column is used only when the delete key differs from the key column.
        if (!keyColumnName.equals(deleteKeyColumnName)) {
            keySize++;
        }
        Column[] columns2 = new Column[keySize];
        columns2[0] = new Column(keyColumnName, Types.VARCHAR, 255);
        if (keySize == 2) {
            columns2[1] = new Column(deleteKeyColumnName, Types.VARCHAR, 255);
        }
        for (Record record : records) {
            ((MutableRecord) record).setChanged(true);
            String keyValue = record.get(keyColumnName);
            String deleteKeyValue = record.get(deleteKeyColumnName);
            // Any status other than "success", ignoring case, counts as a failure.
            boolean success = StringUtils.equalsIgnoreCase("success", record.get("status"));
            record.put("Success", success ? "True" : "False");
            record.put("ErrorStatusCode", record.get("errorstatuscode"));
            record.put("ErrorMessage", record.get("errormessage"));
            record.put("ErrorDescription", "");
            if (success) {
                record.put("ErrorDescription", "");
            } else {
                record.put("ErrorDescription", record.get("errorstatuscode"));
            }

            if (!StringUtils.isNullOrEmpty(keyValue)) {
                record.put(keyColumnName, keyValue);
            } else if (!StringUtils.isNullOrEmpty(deleteKeyValue)) {
                record.put(keyColumnName, deleteKeyValue);
            }
            if (!StringUtils.isNullOrEmpty(deleteKeyValue)) {
                record.put(deleteKeyColumnName, deleteKeyValue);
            }
            try {
                RecordUtils.writeBack(columns2, this.session, records);
            } catch (Exception e) {
                throw new SchemaException("", ExceptionMessages.getMessage(e));
            }
        }
    }

    /**
     * With matchCase false the comparison ignores case, and with true it is exact; -1 means not
     * found.
     */
    private static int indexOfName(String[] array, String inputName, boolean matchCase) {
        for (int i = 0; i < array.length; i++) {
            if (!matchCase && inputName.equalsIgnoreCase(array[i]))
                return i;
            else if (inputName.equals(array[i]))
                return i;
        }
        return -1;
    }

    /**
     * Looks at update, then delete, then insert, and returns the first table found, or null when
     * none is present.
     */
    private String resolveObjectName() {
        String tableName = null;
        if ((query.getUpdate() != null) && (query.getUpdate().getStatement() != null)) {
            tableName = query.getUpdate().getStatement().getTableName();
        } else if ((query.getDelete() != null) && (query.getDelete().getStatement() != null)) {
            tableName = query.getDelete().getStatement().getTableName();
        } else if ((query.getInsert() != null) && (query.getInsert().getStatement() != null)) {
            tableName = query.getInsert().getStatement().getTableName();
        }
        return tableName;
    }

    /**
     * The last key column and the last delete-key column win; when none are found, values from
     * earlier calls stay.
     */
    private void getKeyName(ColumnCollection columns) throws SchemaException {
        if (columns != null) {
            for (Column column : columns.getColumns()) {
                if (column.isKey())
                    this.keyColumnName = column.getName();
                if (StringUtils.toBoolean(column.getProperty("other:isDeleteKey"), false))
                    this.deleteKeyColumnName = column.getName();

            }
        }
    }

    /**
     * Gets the name of the IDENTITY key field.
     *
     * @param columns
     *            The Columns object that contains information about the table.
     * @return Returns the name of the last IDENTITY key
     * field as a string.
     */
    public String getKeyField(ColumnCollection columns) throws SchemaException {
        return findKeyName(columns, false);
    }

    public String getGetDeleteKey(ColumnCollection columns) throws SchemaException {
        String getDeleteKey = "";
        // Returns the first column flagged other:isGetDeleteKey, or an empty string when none is
        // flagged.
        for (int i = 0; i < columns.getCount(); i++) {
            if (StringUtils.toBoolean(columns.getProperty(i, "other:isGetDeleteKey"), false))
                return columns.getColumnName(i);
        }
        return getDeleteKey;
    }

    /**
     * Finds a key column name in a columns collection.
     * @param columns - ColumnCollection instance
     * @param getDeleteKey - Return the first key that is also the delete key.
     * @return
     * @throws SchemaException
     */
    public String findKeyName(ColumnCollection columns, boolean getDeleteKey) throws SchemaException {
        // With getDeleteKey true it returns the first key column that is also a delete key;
        // otherwise, or when none is, the last key column. For keys A and B where only A is a
        // delete key, true gives A and false gives B; no keys gives an empty string.
        String keyName = "";
        for (int i = 0; i < columns.getCount(); i++) {
            if (columns.isKey(i)) {
                keyName = columns.getColumnName(i);
                if (getDeleteKey && StringUtils.toBoolean(columns.getProperty(i, "other:isDeleteKey"), false)) {
                    return keyName;
                }
            }
        }
        return keyName;
    }

    /**
     * Determines if an intacct operation is
     * a supported custom intacct function.
     * @param operation
     * @return
     */
    public Boolean isReadOnlyOperation(String operation) {
        // Case-insensitive lookup in specialOperationNames.
        for (String operationName : IntacctRequestBuilder.specialOperationNames) {
            if (operation.equalsIgnoreCase(operationName))
                return true;
        }
        return false;
    }

    private String buildCustomFields(String[] params, Record record) throws SchemaException {

        // Every parameter not among the standard invoice fields becomes a customfield name and
        // value pair; missing values are sent empty and values are escaped. For params
        // "customerid" and "region", only region is emitted.
        String[] standardFields =
        { "customerid", "datecreated", "dateposted", "datedue", "termname", "batchkey", "action", "invoiceno",
          "ponumber", "description", "externalid", "billto", "shipto", "basecurr", "currency", "exchratedate",
          "exchratetype", "taxsolutionid", "nogl", "supdocid", "customfields", "itemaggregate" };
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            if (!StringUtils.inArray(standardFields, params[i], false)) {
                sb.append(StringUtils.format("<customfield><customfieldname>{0}</customfieldname><customfieldvalue>{1}</customfieldvalue></customfield>",
                                             new String[] { params[i] + "", StringUtils.escapeXml(StringUtils.ifEmpty(record.get(params[i]), "")) }));
            }
        }
        return sb.toString();
    }

    private String[] mapColumns(String[] params, Record[] records) {

        String[] standardFields =
        { "customerid", "datecreated", "dateposted", "datedue", "termname", "batchkey", "action", "invoiceno",
          "ponumber", "description", "externalid", "billto", "shipto", "basecurr", "currency", "exchratedate",
          "exchratetype", "taxsolutionid", "nogl", "supdocid", "customfields", "itemaggregate" };
        ArrayList<String> mappedFields = new ArrayList<String>();
        for (int i = 0; i < params.length; i++) {
            // Renames and lower-cases the caller's array in place, so the caller sees the mapped
            // names afterwards.
            params[i] = mapFieldName(params[i], this.objectName).toLowerCase();
        }
        int k = 0;
        HashMap<String, Integer> fieldPositions = new HashMap<String, Integer>();
        for (int i = 0; i < params.length; i++) {
            k = 0;
            // Finds each name in the standard list and records its index; k is pushed past the end
            // to stop the scan once found.
            while (k < standardFields.length) {
                if (standardFields[k].equals(params[i])) {
                    fieldPositions.put(standardFields[k], k);
                    mappedFields.add(standardFields[k]);
                    k = standardFields.length + 1;
                }
                k++;
            }
        }
        //any non-standard field is sent through customfields.
        for (int i = 0; i < params.length; i++) {
            if (!mappedFields.contains(params[i])) {
                mappedFields.add("customfields");
                fieldPositions.put("customfields", standardFields.length - 2);
                break;
            }
        }
        int[] positions = new int[mappedFields.size()];
        String[] orderedFields = new String[fieldPositions.size()];
        for (int i = 0; i < mappedFields.size(); i++) {
            if (fieldPositions.get(mappedFields.get(i)) != null)
                positions[i] = fieldPositions.get(mappedFields.get(i));
        }
        // Sorting the indexes puts the fields in standard-list order. For WHENCREATED, CUSTOMERID
        // and REGION, indexes 1, 0 and 20 sort to 0, 1, 20, giving customerid, datecreated,
        // customfields.
        insertionSort(positions);
        for (int i = 0; i < positions.length; i++) {
            orderedFields[i] = standardFields[positions[i]];
        }
        return orderedFields;
    }

    // insertion sort algorithm
    private void insertionSort(int[] x) {
        // Sorts ascending in place by shifting larger values one slot to the right.
        int i, j, key;
        int len = x.length;
        for (i = 1; i < len; i++) {
            key = x[i];
            for (j = i - 1; ((j >= 0) && (x[j] > key)); j--) {
                x[j + 1] = x[j];
            }
            x[j + 1] = key;
        }
    }

    /**
     * Writes GLBATCH fields into create_gltransaction in a fixed order: each value is renamed with
     * mapFieldName and stored under its position, and the sorted positions give the output order.
     * Single-digit keys sort the same as numbers. For Description, JournalId and WhenCreated,
     * positions 4, 1, 2 become journalid, datecreated, description.
     */
    private String buildGlTransaction(Record[] records, String[] values, int columnCount) throws SchemaException {

        XmlWriter writer = new XmlWriter();
        //Dynamically map the columns.
        HashMap<String, String> positionOf = new HashMap<String, String>();
        positionOf.put("journalid", "1");
        positionOf.put("datecreated", "2");
        positionOf.put("reversedate", "3");
        positionOf.put("description", "4");
        positionOf.put("referenceno", "5");
        positionOf.put("sourceentity", "6");
        positionOf.put("customfields", "7");
        positionOf.put("itemaggregate", "8");
        //reverse map
        HashMap<String, String> columnAt = new HashMap<String, String>();
        columnAt.put("1", "journalid");
        columnAt.put("2", "datecreated");
        columnAt.put("3", "reversedate");
        columnAt.put("4", "description");
        columnAt.put("5", "referenceno");
        columnAt.put("6", "sourceentity");
        columnAt.put("7", "customfields");
        columnAt.put("8", "itemaggregate");
        HashMap<String, String> valuesByPosition = new HashMap<String, String>();

        writer.setEncodeValues(false);
        for (int j = 0; j < records.length; j++) {
            String mainTag = "create_gltransaction[0]/";
            for (int i = 0; i < values.length; i++) {
                String mappedFieldName = mapFieldName(values[i], this.objectName);
                // The value is read under the renamed name, so records must hold mapped names.
                String mappedFieldValue = (records[j]).get(mapFieldName(values[i], this.objectName));
                if (!StringUtils.isNullOrEmpty(positionOf.get(mappedFieldName.toLowerCase()))) {
                    valuesByPosition.put(positionOf.get(mappedFieldName.toLowerCase()), mappedFieldValue);
                }

            }
            String[] columnNames = new String[columnCount];
            String key = "";
            int i = 0;
            for (Enumeration en = StringUtils.sortedKeys(valuesByPosition); en.hasMoreElements();) {
                key = (String) en.nextElement();
                columnNames[i] = columnAt.get(key);
                i++;
            }

            for (int i2 = 0; i2 < i; i2++) {
                String columnNameStr = mapFieldName(columnNames[i2], this.objectName);
                String columnStr = records[j].get(mapFieldName(columnNames[i2], this.objectName));
                // Date fields become year, month and day elements; an unparseable date gives null.
                if (StringUtils.inArray(IntacctRequestBuilder.dateFieldNames, columnNameStr, true)) {
                    IntacctDate date = StringUtils.parseDate(columnStr, null);
                    columnStr =
                            date == null ? null :
                            StringUtils.format("\r\n    <year>{0}</year>\r\n    <month>{1}</month>\r\n    <day>{2}</day>\r\n",
                                               new String[] { date.getYear() + "", date.getMonth() + "",
                                                              date.getDay() + "" });
                }
                // The item aggregate is written as the gltransactionentries element.
                if (columnNameStr.equalsIgnoreCase("ItemAggregate")) {
                    writer.write(mainTag + "gltransactionentries", columnStr, false);
                } else {
                    writer.write(mainTag + columnNameStr.toLowerCase(), columnStr, false);
                }
            }
        }
        return writer.toString();
    }

    /**
     * Used when no custom field parameters apply.
     */
    private Vector buildEntries(String[] values, Record[] records, String operationName) throws SchemaException {
        return buildEntries(values, null, records, operationName);
    }

    /**
     * Turns records into entry XML for create or update. Per value it resolves the column, reads
     * the value, formats it by type and special case, and writes it under a path built from the
     * operation, object and column. Requests are flushed every MAX_BATCH_OBJECTS records, at the
     * last record, and after each record for invoices.
     */
    private Vector buildEntries(String[] values, String[] params, Record[] records,
                                String operationName) throws SchemaException {

        int tableKind = getTableKind(this.objectName);
        boolean isInvoice = (tableKind == TABLE_INVOICES);
        boolean isJournalEntry = (tableKind == TABLE_JOURNALENTRY);
        // Any journal-entry or invoice object counts as an exception table, which permits columns
        // unknown to the metadata and enables the aggregate handling.
        boolean isException = (tableKind != 0);

        int count = 0;
        Vector requests = new Vector();
        XmlWriter writer = new XmlWriter();
        writer.setEncodeValues(false);

        //build the xml
        for (int j = 0; j < records.length; j++) {
            String[] outputParam = new String[]{ };
            String[] childItemFields = new String[]{ };
            for (int i = 0; i < values.length; i++) {
                //passed to the writer; false for values that are already XML.
                boolean encodeValue = true;
                String originalFieldName;
                if (useLegacy)
                    originalFieldName = mapFieldName(values[i], this.objectName);
                else
                    originalFieldName = values[i];
                Column column;
                // Unknown columns of exception tables get a synthetic column so their values can
                // still be written.
                if (!this.columns.hasColumn(originalFieldName) && isException) {
                    column = new Column(originalFieldName, "");
                } else {
                    column = this.columns.getColumn(originalFieldName);
                }
                String fieldName = column.getName();
                boolean root = column.isKey();
                //set the main tag.
                String mainTag = qualifyObjectName(operationName, tableKind) + "[" + count + "]/";
                String fieldValue = (records[j]).get(fieldName);
                // Falls back to the value stored under the raw name when the column name holds
                // nothing.
                if (StringUtils.isNullOrEmpty(fieldValue)) {
                    fieldValue = records[j].get(values[i]);
                }
                //set when the value is written through outputParam instead.
                boolean processed = false;
                int type = column.getType();
                if (type == Types.BOOLEAN) {
                    // Boolean values are sent in lower case.
                    fieldValue = StringUtils.toLowerCase(fieldValue);
                } else if (isException) {
                    if (StringUtils.equalsIgnoreCase(fieldName, IntacctRequestBuilder.itemAggregateField)) {
                        String itemListElementStart = "";
                        String itemListElementEnd = "";
                        String itemListName = "";
                        // GLACCTGRP picks its member list name from the item list tag found in the
                        // value, for example ACCTRANGE_ItemList gives GLACCTRANGES.
                        if (StringUtils.equalsIgnoreCase(this.objectName, "GLACCTGRP")) {
                            if (StringUtils.contains(fieldValue, "ACCTRANGE_ItemList", true)) {
                                String newtablename = getMemberTableName(this.objectName, "Accounts");
                                itemListElementStart = "<" + newtablename + "_ItemList>";
                                itemListElementEnd = "</" + newtablename + "_ItemList>";
                                itemListName = "GLACCTRANGES";
                            } else if (StringUtils.contains(fieldValue, "GLCOACATMEMBER_ItemList", true)) {
                                String newtablename = getMemberTableName(this.objectName, "Category");
                                itemListElementStart = "<" + newtablename + "_ItemList>";
                                itemListElementEnd = "</" + newtablename + "_ItemList>";
                                itemListName = "GLCATGRPS";
                            } else if (StringUtils.contains(fieldValue, "GLACCTGRPMEMBER_ItemList", true)) {
                                String newtablename = getMemberTableName(this.objectName, "Groups");
                                itemListElementStart = "<" + newtablename + "_ItemList>";
                                itemListElementEnd = "</" + newtablename + "_ItemList>";
                                itemListName = "GLACCTGRPS";
                            } else if (StringUtils.contains(fieldValue, "GLCOMPGRPMEMBER_ItemList", true)) {
                                String newtablename = getMemberTableName(this.objectName, "Computation");
                                itemListElementStart = "<" + newtablename + "_ItemList>";
                                itemListElementEnd = "</" + newtablename + "_ItemList>";
                                itemListName = "GLCOMPGRPS";
                            }
                        } else {
                            itemListElementStart = "<" + getItemTableName(this.objectName) + "_ItemList>";
                            itemListElementEnd = "</" + getItemTableName(this.objectName) + "_ItemList>";
                        }
                        processed = true;
                        // Checks for the _ItemList start and end tags, ignoring case, and cuts the
                        // value by their lengths.
                        if (fieldValue.toLowerCase().startsWith(itemListElementStart.toLowerCase())) {
                            fieldValue =
                                    fieldValue.substring(itemListElementStart.length(),
                                                         fieldValue.length() - itemListElementStart.length() - 1);
                        }
                        if (fieldValue.toLowerCase().endsWith(itemListElementEnd.toLowerCase())) {
                            fieldValue =
                                    fieldValue.substring(0,
                                                         fieldValue.length() - itemListElementEnd.length() - 1);
                        }
                        if (!StringUtils.equalsIgnoreCase(this.objectName, "GLACCTGRP")) {
                            itemListName =
                                    IntacctMetadataClient.getEntriesTableName(this.objectName.toLowerCase(), this.useLegacy);
                        }
                        // The aggregate is written after all plain fields of the record,
                        // unencoded, since it is already XML.
                        outputParam =
                                new String[]{ mainTag + (StringUtils.isNullOrEmpty(itemListName) ? fieldName : itemListName),
                                              fieldValue };

                    } else if (isInvoice) {
                        // Invoices are accepted only in legacy mode.
                        if (!useLegacy)
                            throw ExceptionFactory.create("IntacctException",
                                                          StringUtils.format("The operation is not supported for table [{0}] in the API. Set UseLegacy to true.",
                                                                             new String[] { this.objectName }),
                                                          new Object[0]);
                        //make sure dates are dates!
                        if (StringUtils.inArray(IntacctRequestBuilder.dateFieldNames, fieldName, true) ||
                            type == Types.DATE || type == Types.TIMESTAMP) {

                            IntacctDate date = StringUtils.parseDate(fieldValue, null);
                            fieldValue =
                                date == null ? null :
                                StringUtils.format("\r\n    <year>{0}</year>\r\n    <month>{1}</month>\r\n    <day>{2}</day>\r\n",
                                                   new String[] { date.getYear() + "", date.getMonth() + "",
                                                                  date.getDay() + "" });
                            encodeValue = false;
                        } else if (StringUtils.equalsIgnoreCase(fieldName, "customfields") &&
                                   StringUtils.equalsIgnoreCase(this.objectName, "arinvoice")) {
                            // Non-standard invoice fields are collected by buildCustomFields from
                            // params, which mapColumns has already renamed.
                            processed = true;
                            String customList = buildCustomFields(params, records[j]);
                            outputParam =
                                    new String[]{ mainTag + "customfields",
                                                  customList };
                            writer.write(outputParam[0], outputParam[1], false);

                        } else if (StringUtils.equalsIgnoreCase(fieldName, "billto")) {
                            processed = true;
                            // The bill-to value is sent as a nested contactname element and
                            // escaped.
                            String customList = "<contactname>" + StringUtils.escapeXml(fieldValue) + "</contactname>";
                            outputParam =
                                    new String[]{ mainTag + "billto",
                                                  customList };
                            writer.write(outputParam[0], outputParam[1], false);
                        } else if (StringUtils.equalsIgnoreCase(fieldName, subtotalAggregateField.toLowerCase())) {
                            String itemListElementStart = "<Sodocumentsubtotals_ItemList>";
                            String itemListElementEnd = "</Sodocumentsubtotals_ItemList>";
                            processed = true;
                            if (fieldValue.toLowerCase().startsWith(itemListElementStart.toLowerCase())) {
                                fieldValue =
                                        fieldValue.substring(itemListElementStart.length(),
                                                             fieldValue.length() - itemListElementStart.length() - 1);
                            }
                            if (fieldValue.toLowerCase().endsWith(itemListElementEnd.toLowerCase())) {
                                fieldValue =
                                        fieldValue.substring(0, fieldValue.length() - itemListElementEnd.length() - 1);
                            }
                            // The subtotal list element name comes from the metadata client; an
                            // empty name falls back to the field name.
                            String itemName = IntacctMetadataClient.getSubtotalAggregateName(this.objectName.toLowerCase());
                            outputParam =
                                    new String[]{ mainTag + (StringUtils.isNullOrEmpty(itemName) ? fieldName : itemName),
                                                  fieldValue };

                        }
                    }
                }
                // Timestamps are reformatted with the default format; dates use yyyy-MM-dd in
                // legacy mode and MM/dd/yyyy otherwise. An unparseable value becomes null.
                if (type == Types.TIMESTAMP) {
                    IntacctDate date = StringUtils.parseDate(fieldValue, null);
                    fieldValue = date == null ? null : date.format("");
                }
                if (type == Types.DATE) {
                    IntacctDate date = StringUtils.parseDate(fieldValue, null);
                    fieldValue =
                            date == null ? null : (useLegacy ? date.format("yyyy-MM-dd") : date.format("MM/dd/yyyy"));
                }
                // An empty string is rejected with an IntacctException naming the field; null
                // values pass on to the writer.
                if (fieldValue != null && fieldValue.length() == 0) {
                    throw ExceptionFactory.create("IntacctException",
                                                  StringUtils.format("Invalid value specified for attribute \"{0}\"",
                                                                     new String[] { fieldName }), new Object[0]);
                }
                //skip fields that have already been processed.
                if (!processed) {
                    String path;
                    if (isInvoice) {
                        // Invoice paths turn dots and underscores into slashes and are
                        // lower-cased, so "shipto.contactname" gives "shipto/contactname"; key
                        // columns use their internal name.
                        path = mainTag + StringUtils.replace(StringUtils.replace((root ? getColumnName(column) : fieldName),
                                                                                 ".", "/"), "_", "/").toLowerCase();
                    } else if (isJournalEntry) {
                        // Journal entries use the internal name for key columns and the
                        // lower-cased field name otherwise.
                        path = mainTag + (root ? getColumnName(column) : fieldName.toLowerCase());
                    } else {
                        // Other objects use the internal name with dots turned into slashes.
                        path = mainTag + StringUtils.replace(getColumnName(column), ".", "/");
                    }
                    writer.write(path, fieldValue, encodeValue);
                }

            } //columns

            if (outputParam.length > 0) {
                writer.write(outputParam[0], (outputParam[1]), false);
            }
            if (childItemFields.length > 0) {
                writer.write(childItemFields[0], (childItemFields[1]), false);
            }

            // MAX_BATCH_OBJECTS records, the last record or any invoice record closes the current
            // request and resets the writer and count.
            if (++count == IntacctRequestBuilder.MAX_BATCH_OBJECTS || j + 1 == records.length || isInvoice) {
                requests.add(writer.toString());
                writer.reset();
                count = 0;
            }
        }
        return requests;
    }

    /**
     * Returns the update/insert operation for an object.
     * @return
     */
    public String getOperationName() {
        // INSERT, UPDATE and DELETE map to create, update and delete; every other operation gives
        // an empty string.
        String operationName = "";

        if (operation != Operation.UNKNOWN) {
            if (operation == Operation.INSERT) {
                operationName = "create";
            } else if (operation == Operation.UPDATE) {
                operationName = "update";
            } else if (operation == Operation.DELETE) {
                operationName = "delete";
            }
        }
        return operationName;
    }

    /**
     * Returns the fully qualified table name to be used in
     * Insert or Update operations.
     * @param operationName
     * @param tableKind
     * @return
     */
    public String qualifyObjectName(String operationName, int tableKind) {
        // Journal entries use "operation/OBJECT" upper-cased, invoices use "operation_alias", and
        // other objects use "operation/Name" as written.
        String objectTable = "";
        switch (tableKind) {
            case TABLE_JOURNALENTRY:
                objectTable = (operationName + "/" + this.objectName.toUpperCase());
                break;
            case TABLE_INVOICES:
                objectTable = operationName + "_" + getTableAlias(this.objectName.toLowerCase());
                break;
            default:
                objectTable = operationName + "/" + this.objectName;
        }
        return objectTable;
    }

    /**
     * Retrieves the column name to be used for building
     * XML requests.
     * @param column
     * @return
     */
    public static String getColumnName(Column column) {
        // Client-side columns return null so they are not sent; otherwise the internal name is
        // used, falling back to the column name. A null column gives an empty string.
        String overriddenName = "";
        if (column != null) {
            overriddenName = column.getProperty("other:internalname");
            try {
                if (StringUtils.toBoolean(column.getProperty("other:clientside"), false))
                    return null;
            } catch (SchemaException ignored) {
                //do nothing
            }
            if (StringUtils.isNullOrEmpty(overriddenName))
                overriddenName = column.getName();
        }
        return overriddenName;
    }

    /**
     * Resolves column names from a ColumnCollection.
     * @param inputName
     * @param columns
     * @return
     */
    public static String resolveColumnName(String inputName,
                                           ColumnCollection columns) throws SchemaException {
        // Unknown names are returned as given.
        String overriddenName = inputName;
        Column column = RecordUtils.findColumn(inputName, columns);
        if (column != null) {
            overriddenName = getColumnName(column);
        }
        return overriddenName;
    }

    /**
     * Translate ResultSet data into records.
     * Each record contains original values.
     * @param helper
     * @return
     * @throws SchemaException
     */
    protected Record[] readResultRows(ResultSetHelper helper) throws SchemaException {

        // Copies every row into a record keyed by exposed alias. For GLBatch, reaching the key
        // column fetches the GL entry lines with buildItemList (one extra request per row when
        // includeGlEntries is on), merges them with any ItemAggregate value and adds the result to
        // the statement. ">null</" text is emptied in every value.
        int totalCount = resultSet.getRowCount();
        Record[] records = new Record[totalCount];
        String[] exposedNames = helper.aliases;
        String[] originalNames = helper.columnNames;

        //make a copy of the records.
        for (int i = 0; i < totalCount; i++) {
            resultSet.next();
            records[i] = context.createRecord();
            int currentIndex = 0;
            String value2 = "";
            // the new lines are read first, so the key merges them wherever their column stands
            for (int k = 0; k < exposedNames.length; k++) {
                // A first pass captures the ItemAggregate value, so it is available even when the
                // key column comes before it.
                if (StringUtils.equalsIgnoreCase(exposedNames[k], IntacctRequestBuilder.itemAggregateField)) {
                    value2 = StringUtils.ifEmpty(resultSet.getString(resultSet.findColumn(originalNames[k])), "");
                }
            }
            for (String columnName : originalNames) {
                String expression = exposedNames[currentIndex];
                String value = resultSet.getString(resultSet.findColumn(columnName));
                if (StringUtils.equalsIgnoreCase(this.objectName, "GLBatch")) {
                    // The aggregate column itself is skipped and is stored only when the key
                    // column is reached.
                    if (StringUtils.equalsIgnoreCase(expression, IntacctRequestBuilder.itemAggregateField)) {
                        value2 = StringUtils.ifEmpty(value, "");
                        currentIndex++;
                        continue;
                    }
                    if (this.columns.hasColumn(expression) && this.columns.getColumn(expression).isKey()) {
                        if (includeGlEntries) {
                            // Fetched lines are placed before the existing ones, with their list
                            // wrappers removed.
                            String entries =
                                this.buildItemList(value, this.objectName).replace("<GLENTRY_ItemList>", "")
                                    .replace("</GLENTRY_ItemList>", "");
                            String existing = value2.replace("<GLENTRY_ItemList>", "").replace("</GLENTRY_ItemList>", "");
                            value2 = entries + existing;
                        }
                        value2 = stripNullTags(value2);
                        // Adds the merged value to the statement's fields as a new ItemAggregate
                        // column.
                        addItemAggregate(value2);
                        records[i].put(IntacctRequestBuilder.itemAggregateField, value2);
                    }
                }
                String cleaned = StringUtils.replace(value, ">null</", "></");
                records[i].put(expression, cleaned);
                currentIndex++;
            }

        }
        return records;

    }

    protected Record[] collectRecordValues() throws SchemaException {
        // Builds one record from the statement's literal values. NULL literals become empty
        // strings, which buildEntries later rejects for most column types; TIME values are
        // reformatted; legacy mode stores values under names renamed by mapFieldName.
        Record record = context.createRecord();
        for (Field field : query.getStatement().getFields()) {
            if (field.getValue().getLiteral().getDataType() == DataType.NULL) {
                record.put(field.getName(), "");
            } else {
                String value = field.getValue().getLiteral().asString("");
                if (field.getValue().getLiteral().getSqlType() == Types.TIME) {
                    value = IntacctDate.valueOf(value).format("");
                    record.put(field.getName(), value);
                } else {
                    if (this.useLegacy) {
                        record.put(mapFieldName(field.getName(), this.objectName), value);
                    } else {
                        record.put(field.getName(), value);
                    }
                }
            }
        }
        return new Record[] { record };
    }

    public static int getTableKind(String objectName) {
        // The ARINVOICE check runs first; any name in neither list gives 0.
        if (StringUtils.inArray(IntacctRequestBuilder.arInvoiceObject, objectName, true))
            return TABLE_INVOICES;
        else if (StringUtils.inArray(IntacctRequestBuilder.journalEntryObjects, objectName, true))
            return TABLE_JOURNALENTRY;
        return 0;
    }

    public static String getTableAlias(String objectName) {
        // The alias table is seeded lazily with arinvoice to invoice; names without an alias are
        // returned unchanged.
        if (objectAliases.size() == 0) {
            objectAliases.put("arinvoice", "invoice");
        }
        if (objectAliases.containsKey(objectName.toLowerCase())) {
            return objectAliases.get(objectName.toLowerCase());
        } else {
            return objectName;
        }
    }

    public void addItemAggregate(String value) throws SchemaException {
        // Appends an ItemAggregate column to the statement fields and stores the list on the
        // insert statement, so an insert must be present.
        FieldList fields = query.getStatement().getFields();
        ValueExpression v = new ValueExpression(new Literal(DataType.STRING, value));
        fields.add(new ColumnExpression(itemAggregateField, v));
        query.getInsert().getStatement().setFields(fields);
    }

    //Join aggregate values.
    public void mergeItemAggregate() throws SchemaException {
        // Rebuilds the field list with one ItemAggregate value: fetched GL entry lines (when
        // includeGlEntries is on) placed before the statement's own value, with null tags emptied.
        // An ItemAggregate field is added when the statement has none; the key comes from the
        // criteria builder.
        FieldList listItems = new FieldList<>();
        int itemListAdded = 0;
        String mainItemList = "";
        if (includeGlEntries) {
            mainItemList = StringUtils.replace(buildItemList(queryBuilder.getKeyValue(), this.objectName), ">null</", "></");
        }
        for (Field f : query.getStatement().getFields()) {
            if (StringUtils.equalsIgnoreCase(f.getName(), IntacctRequestBuilder.itemAggregateField)) {
                if (!StringUtils.isNullOrEmpty(mainItemList)) {
                    String mainString = mainItemList.replace("<GLENTRY_ItemList>", "").replace("</GLENTRY_ItemList>",
                                                                                               "");
                    String newValue = this.stripNullTags(mainString + f.getValue().getLiteral().asString(""));
                    ValueExpression v = new ValueExpression(new Literal(DataType.STRING, newValue));
                    listItems.add(new ColumnExpression(IntacctRequestBuilder.itemAggregateField, v));
                    itemListAdded = 1;
                    continue;
                }
                ValueExpression v =
                    new ValueExpression(new Literal(DataType.STRING,
                                                    this.stripNullTags(f.getValue().getLiteral().asString(""))));
                listItems.add(new ColumnExpression(IntacctRequestBuilder.itemAggregateField, v));
                itemListAdded = 1;
                continue;
            }
            listItems.add(f);
        }
        if (itemListAdded == 0) {
            ValueExpression v = new ValueExpression(new Literal(DataType.STRING, mainItemList));
            listItems.add(new ColumnExpression(IntacctRequestBuilder.itemAggregateField, v));
        }
        query.getStatement().setFields(listItems);
    }

    private String stripNullTags(String val) {
        // Only ">NULL</" and ">null</" are emptied; other casings stay.
        return StringUtils.replace(StringUtils.replace(val, ">NULL</", "></"), ">null</", "></");
    }

    /**
     * Filled lazily by getDefaultColumns and shared by all instances.
     */
    private static final ColumnCollection defaultColumns = new ColumnCollection();
    static final int TABLE_JOURNALENTRY = 1;
    static final int TABLE_INVOICES = 2;
    /**
     * Upper bound on keys per delete request and on records per entry request.
     */
    private static final int MAX_BATCH_OBJECTS = 100;

    public static ColumnCollection getDefaultColumns() throws SchemaException {
        // Provides OBJECTKEY and a Whenmodified timestamp whose internal name is ACCESSTIME; the
        // columns are set only when the collection is still empty.
        if (defaultColumns.getCount() == 0) {
            synchronized (defaultColumns) {
                Column[] columns = new Column[2];
                columns[0] = new Column("OBJECTKEY", Types.VARCHAR, 0);
                Hashtable columnRef = new Hashtable();
                columnRef.put("other:internalname", "ACCESSTIME");
                columns[1] =
                        new Column(new Column("Whenmodified", Types.TIMESTAMP, 0), columnRef);
                defaultColumns.setColumns(columns);
            }
        }
        return defaultColumns;
    }

    private static String removeFromList(String inputList, String token) {
        // Drops exact, case-sensitive matches of the token, for example "NAME,WarehouseInfo,ID"
        // gives "NAME,ID".
        String[] params = StringUtils.splitList(inputList, true);
        StringBuilder result = new StringBuilder();
        for (String key : params) {
            if (!key.equals(token))
                result.append(result.length() > 0 ? "," : "").append(key);

        }
        return result.toString();
    }
}
