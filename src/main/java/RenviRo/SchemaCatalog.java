/*
 * Holds a fixed catalog of script texts, each stored under an upper-cased file name and grouped
 * under an upper-cased connection name. A static initializer builds every text once, when the
 * class loads. It appends fragments to one reused StringBuilder and stores each finished string in
 * a shared per-connection map. Callers get a catalog through getDefault or forConnection, which
 * binds a new instance to that shared map. They then read scripts by name with getSchema or
 * hasSchema, or list the keys with getSchemaNames. Every lookup upper-cases its argument, so
 * letter case never matters, but the file extension must be included.
 */
package RenviRo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Read-only view over one connection's scripts. Only the static factories below create it, and
 * each instance reads whatever map forConnection assigned to it.
 */
public class SchemaCatalog {
  /**
   * Maps an upper-cased connection name to that connection's map of upper-cased file name to
   * script text. Being static, it is shared by every instance and every factory call. Hashtable
   * rejects null keys and values with NullPointerException, and the puts in the static block never
   * supply either.
   */
  private static Hashtable<String, Hashtable<String, String>> connections = new Hashtable<String, Hashtable<String, String>>();
  // Built-in schema scripts of the default connection, keyed by upper-case file name
  static {
		// The inner map is registered before any script is added to it. Later puts into
		// defaultConnection still show through connections, because the outer map holds this same
		// object, not a snapshot of it.
		Hashtable<String, String> defaultConnection = new Hashtable<String, String>();
		// Upper-cased when stored, so hasConnection and forConnection, which upper-case their
		// argument too, find it under any letter case of the same name.
		connections.put("SageIntacct".toUpperCase(), defaultConnection);
    // Holds the key for the script being built. It is read only at each put, so it may be assigned
    // before or after the fragments are appended; the blocks below do both.
    String path = null;
    // One builder is reused for every script. append adds no separator, so each stored script is a
    // single line made of its fragments joined end to end. A fragment may therefore stop in the
    // middle of a token without harm.
    StringBuilder __schemaBuffer = new StringBuilder();
		// Account balance view with nine typed columns whose outer and internal names match, five
		// pseudo inputs and a GET block that wraps a push inside one call to the account-balances
		// operation. Unlike the trial balance views further down, it has no reporting period,
		// location or department columns, and it takes account number bounds instead.
		__schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"AccountBalance\"  other:partialCriteria=\"TRUE\" description=\"View containing detailed account balance data.\">");
    __schemaBuffer.append("    <attr name=\"glaccountno\"         xs:type=\"string\"   other:internalname=\"glaccountno\"     other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"startbalance\"        xs:type=\"double\"   other:internalname=\"startbalance\"    other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"debits\"              xs:type=\"double\"   other:internalname=\"debits\"          other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"credits\"             xs:type=\"double\"   other:internalname=\"credits\"         other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"adjdebits\"           xs:type=\"double\"   other:internalname=\"adjdebits\"       other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"adjcredits\"          xs:type=\"double\"   other:internalname=\"adjcredits\"      other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"endbalance\"          xs:type=\"double\"   other:internalname=\"endbalance\"      other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"reportingbook\"       xs:type=\"string\"   other:internalname=\"reportingbook\"   other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"currency\"            xs:type=\"string\"   other:internalname=\"currency\"        other:partialCriteria=\"TRUE\" />");
    // From this marker to the end of the info block, names are declared with input rather than
    // attr. These five names are therefore request parameters and do not appear among the returned
    // columns.
    __schemaBuffer.append("    <!-- Pseudo Column definitions -->");
    __schemaBuffer.append("    <input name=\"StartDate\"             desc=\"Required if not using reportingperiodname\"  />");
    __schemaBuffer.append("    <input name=\"EndDate\"               desc=\"Required if not using reportingperiodname\"  />");
    __schemaBuffer.append("    <input name=\"StartAccountNo\"        desc=\" Required if not using reportingperiodname\"  />");
    __schemaBuffer.append("    <input name=\"EndAccountNo\"          desc=\" Required if not using reportingperiodname\"  />");
    __schemaBuffer.append("    <input name=\"ShowZeroBalances\"      desc=\"Return zero balances\"                       />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoGetAccountBalances\">");
    // The whitespace-only fragment joins the next one as leading spaces, so in the stored text the
    // push element sits directly inside the call.
    __schemaBuffer.append("     ");
    __schemaBuffer.append(" <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    // Keys include the upper-case extension. getSchema upper-cases what callers pass, so
    // "accountbalance.rsd" finds this entry but "AccountBalance" without the extension does not.
    path = "ACCOUNTBALANCE.RSD";
		// Stores the finished text. Every key added in this block is distinct, so no later put
		// overwrites an earlier script. Reusing a key would replace the earlier value without any
		// error, because Hashtable.put keeps only the newest value for a key.
		defaultConnection.put(path, __schemaBuffer.toString());
    // The builder must be emptied before the next script starts. Without this, the next put would
    // store the previous script followed by the new one.
    __schemaBuffer.setLength(0);
    // Attachments table with ten columns under an internal table name. SupDocId is both the
    // declared key and the only column whose delete-key flag reads true. RecordNo and CreationDate
    // are the read-only columns. The body sets an entity name attribute ahead of the method blocks
    // and declares only GET and DELETE, so this table has no insert or update block.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Attachments\" description=\"\" other:internaltablename=\"attachments\">");
    __schemaBuffer.append("      <attr name=\"RecordNo\"           xs:type=\"string\" readonly=\"true\" description=\"Base currency\" other:internalname=\"recordno\" other:isdeletekey=\"false\"/>");
    __schemaBuffer.append("    <attr name=\"SupDocId\"           xs:type=\"string\" key=\"true\" columnsize=\"255\" readonly=\"false\" description=\"Default accounting book\" other:internalname=\"supdocid\" other:isdeletekey=\"true\"/>");
    __schemaBuffer.append("    <attr name=\"SupDocName\"         xs:type=\"string\" columnsize=\"2000\" readonly=\"false\" description=\"Numeric value for first fiscal month\" other:internalname=\"supdocname\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Folder\"             xs:type=\"string\" columnsize=\"2000\" readonly=\"false\" description=\"Boolean for multiple base currencies\" other:internalname=\"folder\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Description\"        xs:type=\"string\" columnsize=\"255\" readonly=\"false\" description=\"Boolean for multiple books\" other:internalname=\"description\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"CreationDate\"       xs:type=\"datetime\" columnsize=\"2000\" readonly=\"true\" description=\"Boolean for multiple currencies\" other:internalname=\"creationdate\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"CreatedBy\"          xs:type=\"string\" columnsize=\"2000\" readonly=\"false\" description=\"Boolean for being shared by multiple entities\" other:internalname=\"createdby\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"AttachmentName\"     xs:type=\"string\" columnsize=\"2000\" readonly=\"false\" description=\"Boolean for being shared by multiple entities\" other:internalname=\"attachmentname\" other:isdeletekey=\"False\"/>");
    // The internal name value is split across two appends. Joined, they give the closed attribute
    // for the attachment type column, followed by its delete-key flag.
    __schemaBuffer.append("    <attr name=\"AttachmentType\"     xs:type=\"string\" columnsize=\"2000\" readonly=\"false\" description=\"Boolean for being shared by multiple entities\" other:internalname=\"attachmenttype");
    __schemaBuffer.append("\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"AttachmentData\"     xs:type=\"string\" columnsize=\"2000\" readonly=\"false\" description=\"Boolean for being shared by multiple entities\" other:internalname=\"attachmentdata\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <api:set attr=\"entityname\" value=\"supdoc\" />");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoSelect\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  <rsb:script method=\"DELETE\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoDelete\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    path = "ATTACHMENTS.RSD";
		defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    // Here the key is assigned before the text is built. The put below still uses it, because
    // nothing changes path in between.
    path = "COMPANYPREFERENCES.RSD";
		// Company preferences view with three string columns (application, preference and its
		// value) and a single GET block calling the company-preferences operation. No inputs or
		// keys are declared.
		__schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"CompanyPreferences\" description=\"CompanyPreferences data.\">");
    __schemaBuffer.append("    <attr name=\"application\" xs:type=\"string\"   other:internalname=\"application\"           />");
    __schemaBuffer.append("    <attr name=\"preference\" xs:type=\"string\"   other:internalname=\"preference\"           />");
    __schemaBuffer.append("    <attr name=\"prefvalue\" xs:type=\"string\"   other:internalname=\"prefvalue\"           />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoGetCompanyPreferences\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
		defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "DIMENSIONRELATIONSHIPS.RSD";
    // Dimension relationships view in which SourceDimension and RelationshipId are both marked as
    // keys, so a row is identified by the pair. Five of the nine internal names are slash paths
    // under a related element, mapping nested response fields onto flat columns. Two columns are
    // boolean. Only a GET block is declared, and it uses the generic select operation.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"DimensionRelationships\" description=\"List all relationships between dimension type objects along with helpful integration information about the relationship.\">");
    __schemaBuffer.append("    <attr name=\"SourceDimension\" key=\"true\"  xs:type=\"string\"   other:internalname=\"dimension\"                desc=\"The Name of the source dimension or UDD.\"                                     />");
    __schemaBuffer.append("    <attr name=\"RelationshipId\"  key=\"true\"  xs:type=\"string\"   other:internalname=\"related/relationship_id\"  desc=\"The Relationship ID.\"                                                         />");
    __schemaBuffer.append("    <attr name=\"SourceObjectId\"              xs:type=\"string\"   other:internalname=\"object_id\"                desc=\"The Id of the source dimension object.\"                                       />");
    __schemaBuffer.append("    <attr name=\"AutofillRelated\"             xs:type=\"boolean\"  other:internalname=\"autofillrelated\"          desc=\"Indicates whether the values for related dimensions can be auto-filled.\"      />");
    __schemaBuffer.append("    <attr name=\"EnableOverride\"              xs:type=\"boolean\"  other:internalname=\"enableoverride\"           desc=\"Indicates whether the auto-filled relationship values can be overriden.\"      />");
    __schemaBuffer.append("    <attr name=\"RelatedDimension\"            xs:type=\"string\"   other:internalname=\"related/dimension\"        desc=\"The Name of the related dimension or UDD\"                                     />");
    __schemaBuffer.append("    <attr name=\"RelatedObjectId\"             xs:type=\"string\"   other:internalname=\"related/object_id\"        desc=\"The Id of the related dimension object.\"                                      />");
    __schemaBuffer.append("    <attr name=\"SourceSide\"                  xs:type=\"string\"   other:internalname=\"related/source_side\"      desc=\"The Cardinality of the relationship from the source dimension.\"               />");
    // The attribute name is split as "des" and "c". Appended together they form desc again, so the
    // RelatedSide description is unaffected.
    __schemaBuffer.append("    <attr name=\"RelatedSide\"                 xs:type=\"string\"   other:internalname=\"related/related_side\"     des");
    __schemaBuffer.append("c=\"The Cardinality of the relationship to the target (related) dimension.\"       />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoSelect\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  </rsb:script>");
   	defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "DIMENSIONS.RSD";
    // Dimensions view with five columns keyed by ObjectName alone, two of which are boolean flags.
    // Its internal names are in mixed case exactly as written. Only a GET block is declared, using
    // the generic select operation.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Dimensions\" description=\"Lists all standard dimensions and UDDs in a company along with helpful integration information about the object.\">");
    __schemaBuffer.append("    <attr name=\"ObjectName\"      key=\"true\"  xs:type=\"string\"   other:internalname=\"objectName\"                desc=\"Object integration name.\"                                                         />");
    __schemaBuffer.append("    <attr name=\"ObjectLabel\"                 xs:type=\"string\"   other:internalname=\"objectLabel\"               desc=\"Object label (Display Name).\"                                                     />");
    __schemaBuffer.append("    <attr name=\"TermLabel\"                   xs:type=\"string\"   other:internalname=\"termLabel\"                 desc=\"Terminology label, if renamed in company terminology.\"                            />");
    __schemaBuffer.append("    <attr name=\"UserDefinedDimension\"        xs:type=\"boolean\"  other:internalname=\"userDefinedDimension\"      desc=\"Indicates whether the dimension is setup as a user defined dimension or not.\"     />");
    __schemaBuffer.append("    <attr name=\"EnabledInGL\"                 xs:type=\"boolean\"  other:internalname=\"enabledInGL\"               desc=\"Indicates whether the dimension is enabled in the General Ledger module or not.\"  />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoSelect\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  </rsb:script>");
   	defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
		path = "FINANCIALSETUP.RSD";
    // Financial setup view with an internal table name and seven columns. MultiBook carries the
    // key flag, and every column except MultiEntityShared is read-only. FirstFiscalMonth is the
    // only int column, and four columns use the type name bool. Only GET is declared.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"FinancialSetup\" description=\"\" other:internaltablename=\"financialSetup\">");
    __schemaBuffer.append("    <attr name=\"BaseCurrency\" xs:type=\"string\" readonly=\"true\" description=\"Base currency\" other:internalname=\"baseCurrency\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"DefaultBook\" xs:type=\"string\" columnsize=\"2000\" readonly=\"true\" description=\"Default accounting book\" other:internalname=\"defaultBook\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"FirstFiscalMonth\" xs:type=\"int\" columnsize=\"2000\" readonly=\"true\" description=\"Numeric value for first fiscal month\" other:internalname=\"firstFiscalMonth\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"MultiBaseCurrency\" xs:type=\"bool\" columnsize=\"2000\" readonly=\"true\" description=\"Boolean for multiple base currencies\" other:internalname=\"multiBaseCurrency\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"MultiBook\" xs:type=\"bool\" key=\"true\" columnsize=\"255\" readonly=\"true\" description=\"Boolean for multiple books\" other:internalname=\"multiBook\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"MultiCurrency\" xs:type=\"bool\" columnsize=\"2000\" readonly=\"true\" description=\"Boolean for multiple currencies\" other:internalname=\"multiCurrency\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"MultiEntityShared\" xs:type=\"bool\" columnsize=\"2000\" readonly=\"false\" description=\"Boolean for being shared by multiple entities\" other:internalname=\"multiEntityShared\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoSelect\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
		path = "SUBSCRIPTIONS.RSD";
    // Subscriptions view with a single string column and a GET block that goes through the generic
    // select operation.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Subscriptions\" description=\"Subscriptions data.\">");
    __schemaBuffer.append("    <attr name=\"application\" xs:type=\"string\"   other:internalname=\"application\"           />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoSelect\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_CONNECT.RSD";
    // Connection test entry. Its info block declares no columns or inputs, an operation attribute
    // is set to sys_connect, and the call sits at top level rather than inside a method block,
    // with the push nested in it.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:set attr=\"operation\" value=\"sys_connect\" />");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoTestConnection\">");
    __schemaBuffer.append("    <rsb:push />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_DATA.RSD";
    // Generic data entry. The wildcard input accepts any parameter name, and Table is the single
    // required input. Each of the five method blocks (GET, POST, MERGE, DELETE, GETDELETED) pushes
    // one operation directly and passes the same _input item. The only thing that changes between
    // them is which operation the method names.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from Intacct. Normally you do not use this table directly. It is used when you access data from Intacct tables.\">");
    __schemaBuffer.append("    <input name=\"*\"     desc=\"Input varies depending on the table.\"   />");
    __schemaBuffer.append("    <input name=\"Table\" desc=\"The name of the table.\" required=\"true\" />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:push op=\"intacctadoSelect\" input=\"_input\"/>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:script method=\"POST\">");
    __schemaBuffer.append("    <rsb:push op=\"intacctadoInsert\" input=\"_input\"/>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:script method=\"MERGE\">");
    __schemaBuffer.append("    <rsb:push op=\"intacctadoUpdate\" input=\"_input\"/>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:script method=\"DELETE\">");
    __schemaBuffer.append("    <rsb:push op=\"intacctadoDelete\" input=\"_input\"/>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:script method=\"GETDELETED\">");
    __schemaBuffer.append("     <rsb:push op=\"intacctadoGetDeleted\" input=\"_input\" />");
    __schemaBuffer.append("    </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_INDEXES.RSD";
    // Index listing with nine result columns, of which only IsUnique and IsPrimary are typed (as
    // boolean), plus one TableName input. The core listing operation is pushed at top level, with
    // no call wrapper and no method block.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">");
    __schemaBuffer.append("    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />");
    __schemaBuffer.append("    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />");
    __schemaBuffer.append("    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />");
    __schemaBuffer.append("    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />");
    __schemaBuffer.append("    <attr name=\"TableName\"                    desc=\"The name of the table.\" />");
    __schemaBuffer.append("    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>");
    __schemaBuffer.append("    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />");
    __schemaBuffer.append("    <attr name=\"Type\"                         desc=\"The type of the column.\" />");
    __schemaBuffer.append("    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />");
    __schemaBuffer.append("    ");
    __schemaBuffer.append("    <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:push op=\"coreListIndexes\" />");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_TABLECOLUMNS.RSD";
    // Column metadata listing with seven result columns, four of them boolean, where Required
    // defaults to false. TableName is the input that names the table to describe. A top-level call
    // to the list-columns operation wraps the push.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Sys_TableColumns\" description=\"This is a system table that lists the metadata of the table columns.\">");
    __schemaBuffer.append("    <attr name=\"ColumnName\"     desc=\"The name of the column.\"                                                         />");
    __schemaBuffer.append("    <attr name=\"IsKey\"          desc=\"Whether or not the column is a key.\"          xs:type=\"boolean\"                  />");
    __schemaBuffer.append("    <attr name=\"SystemDataType\" desc=\"The data type of the column.\"                                                    />");
    __schemaBuffer.append("    <attr name=\"IsReadOnly\"     desc=\"Whether or not the column is read-only.\"      xs:type=\"boolean\"                  />");
    __schemaBuffer.append("    <attr name=\"IsNullable\"     desc=\"Whether or not the column is nullable.\"       xs:type=\"boolean\"                  />");
    __schemaBuffer.append("    <attr name=\"Description\"    desc=\"The description of the column.\"                                                  />");
    __schemaBuffer.append("    <attr name=\"Required\"       desc=\"If the value is required for inserts or not.\" xs:type=\"boolean\" default = \"false\"/>");
    __schemaBuffer.append("    <input name=\"TableName\"     desc=\"The name of the table to describe.\"                                              />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoListColumns\">");
    __schemaBuffer.append("    <rsb:push/>");
    __schemaBuffer.append("   </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_TABLES.RSD";
    // Table listing with five untyped result columns and no inputs. A top-level call to the
    // list-tables operation wraps the push.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Sys_Tables\" description=\"This is a system table that provides a list of tables.\">");
    __schemaBuffer.append("    <attr name=\"Id\"          desc=\"The Id of the table.\"    />");
    __schemaBuffer.append("    <attr name=\"SchemaName\"  desc=\"The name of the schema.\" />");
    __schemaBuffer.append("    <attr name=\"CatalogName\" desc=\"The name of the schema.\" />");
    __schemaBuffer.append("    <attr name=\"TableType#\"        desc=\"Type of table.\"          />");
    __schemaBuffer.append("      <attr name=\"TableName\"   desc=\"The name of the table.\"  />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("    ");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoListTables\" >");
    __schemaBuffer.append("    <rsb:push />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "TRIALBALANCES.RSD";
    // Trial balance view with twelve columns and five inputs, and partialCriteria set on the info
    // block and on every column. reportingperiodname is marked client-side and, unlike the other
    // eleven columns, has no internal name. Both detail switches are described as defaulting to
    // false. The two variants that follow keep the same columns and operation; they differ in
    // which switch defaults to true and in dropping the partialCriteria flags.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"TrialBalances\" other:partialCriteria=\"TRUE\" description=\"\">");
    __schemaBuffer.append("    <attr name=\"reportingperiodname\" xs:type=\"string\"   other:clientside=\"true\"              other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"glaccountno\"         xs:type=\"string\"   other:internalname=\"glaccountno\"     other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"startbalance\"        xs:type=\"double\"   other:internalname=\"startbalance\"    other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"debits\"              xs:type=\"double\"   other:internalname=\"debits\"          other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"credits\"             xs:type=\"double\"   other:internalname=\"credits\"         other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"adjdebits\"           xs:type=\"double\"   other:internalname=\"adjdebits\"       other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"adjcredits\"          xs:type=\"double\"   other:internalname=\"adjcredits\"      other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"endbalance\"          xs:type=\"double\"   other:internalname=\"endbalance\"      other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"reportingbook\"       xs:type=\"string\"   other:internalname=\"reportingbook\"   other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"currency\"            xs:type=\"string\"   other:internalname=\"currency\"        other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"locationid\"          xs:type=\"string\"   other:internalname=\"locationid\"      other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <attr name=\"departmentid\"        xs:type=\"string\"   other:internalname=\"departmentid\"    other:partialCriteria=\"TRUE\" />");
    __schemaBuffer.append("    <!-- Pseudo Column definitions -->");
    __schemaBuffer.append("    <input name=\"StartDate\"             desc=\"Required if ReportingPeriodName is not set.\"  />");
    __schemaBuffer.append("    <input name=\"EndDate\"               desc=\"Required if ReportingPeriodName is not set.\"  />");
    // The input name is split just before its closing quote. The next fragment supplies that quote
    // and the desc, so the stored element reads as one ShowZeroBalances input.
    __schemaBuffer.append("    <input name=\"ShowZeroBalances");
    __schemaBuffer.append("\"      desc=\"Show zero balance accounts. Use true or false. (Default: false)\"  />");
    __schemaBuffer.append("    <input name=\"ShowDepartmentDetail\"  desc=\"Expand department detail. Use true or false. (Default: false)\" />");
    __schemaBuffer.append("    <input name=\"ShowLocationDetail\"   desc=\"Expand location detail. Use true or false. (Default: false)\" />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoGetTrialBalances\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "TRIALBALANCESDEPARTMENTDETAIL.RSD";
    // Department detail variant with the same twelve columns and five inputs as the trial balance
    // view, but no partialCriteria flags. Here ShowDepartmentDetail is described as defaulting to
    // true, while location detail stays false. It calls the same trial-balance operation as its
    // two sibling views.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"TrialBalancesDepartmentDetail\" description=\"Trial Balance view with department detail data.\">");
    __schemaBuffer.append("    <attr name=\"reportingperiodname\" xs:type=\"string\"   other:clientside=\"true\"             />");
    __schemaBuffer.append("    <attr name=\"glaccountno\"         xs:type=\"string\"   other:internalname=\"glaccountno\"    />");
    __schemaBuffer.append("    <attr name=\"startbalance\"        xs:type=\"double\"   other:internalname=\"startbalance\"   />");
    __schemaBuffer.append("    <attr name=\"debits\"              xs:type=\"double\"   other:internalname=\"debits\"         />");
    __schemaBuffer.append("    <attr name=\"credits\"             xs:type=\"double\"   other:internalname=\"credits\"        />");
    __schemaBuffer.append("    <attr name=\"adjdebits\"           xs:type=\"double\"   other:internalname=\"adjdebits\"      />");
    __schemaBuffer.append("    <attr name=\"adjcredits\"          xs:type=\"double\"   other:internalname=\"adjcredits\"     />");
    __schemaBuffer.append("    <attr name=\"endbalance\"          xs:type=\"double\"   other:internalname=\"endbalance\"     />");
    __schemaBuffer.append("    <attr name=\"reportingbook\"       xs:type=\"string\"   other:internalname=\"reportingbook\"  />");
    __schemaBuffer.append("    <attr name=\"currency\"            xs:type=\"string\"   other:internalname=\"currency\"       />");
    __schemaBuffer.append("    <attr name=\"locationid\"          xs:type=\"string\"   other:internalname=\"locationid\"     />");
    __schemaBuffer.append("    <attr name=\"departmentid\"        xs:type=\"string\"   other:internalname=\"departmentid\"   />");
    __schemaBuffer.append("    <!-- Pseudo Column definitions -->");
    __schemaBuffer.append("    <input name=\"StartDate\"             desc=\"Required if ReportingPeriodName is not set.\"  />");
    __schemaBuffer.append("    <input name=\"EndDate\"               desc=\"Required if ReportingPeriodName is not set.\"  />");
    __schemaBuffer.append("    <input name=\"ShowZeroBalances\"      desc=\"Show zero balance accounts. Use true or false. (Default: false)\"  />");
    __schemaBuffer.append("    <input name=\"ShowDepartmentDetail\"  desc=\"Expand department detail. Use true or false. (Default: true)\" />");
    __schemaBuffer.append("    <input name=\"ShowLocationDetail\"   desc=\"Expand location detail. Use true or false. (Default: false)\" />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\"> ");
    __schemaBuffer.append("   <rsb:call op=\"intacctadoGetTrialBalances\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "TRIALBALANCESLOCATIONDETAIL.RSD";
    // Location detail variant that mirrors the department variant, except that ShowLocationDetail
    // is described as defaulting to true and ShowDepartmentDetail to false.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"TrialBalancesLocationDetail\" description=\"Trial balance view with location detail data.\">");
    __schemaBuffer.append("    <attr name=\"reportingperiodname\" xs:type=\"string\"   other:clientside=\"true\"             />");
    __schemaBuffer.append("    <attr name=\"glaccountno\"         xs:type=\"string\"   other:internalname=\"glaccountno\"    />");
    __schemaBuffer.append("    <attr name=\"startbalance\"        xs:type=\"double\"   other:internalname=\"startbalance\"   />");
    __schemaBuffer.append("    <attr name=\"debits\"              xs:type=\"double\"   other:internalname=\"debits\"         />");
    __schemaBuffer.append("    <attr name=\"credits\"             xs:type=\"double\"   other:internalname=\"credits\"        />");
    __schemaBuffer.append("    <attr name=\"adjdebits\"           xs:type=\"double\"   other:internalname=\"adjdebits\"      />");
    __schemaBuffer.append("    <attr name=\"adjcredits\"          xs:type=\"double\"   other:internalname=\"adjcredits\"     />");
    __schemaBuffer.append("    <attr name=\"endbalance\"          xs:type=\"double\"   other:internalname=\"endbalance\"     />");
    __schemaBuffer.append("    <attr name=\"reportingbook\"       xs:type=\"string\"   other:internalname=\"reportingbook\"  />");
    __schemaBuffer.append("    <attr name=\"currency\"            xs:type=\"string\"   other:internalname=\"currency\"       />");
    __schemaBuffer.append("    <attr name=\"locationid\"          xs:type=\"string\"   other:internalname=\"locationid\"     />");
    __schemaBuffer.append("    <attr name=\"departmentid\"        xs:type=\"string\"   other:internalname=\"departmentid\"   />");
    __schemaBuffer.append("    <!-- Pseudo Column definitions -->");
    __schemaBuffer.append("    <input name=\"StartDate\"             desc=\"Required if ReportingPeriodName is not set.\"  />");
    __schemaBuffer.append("    <input name=\"EndDate\"               desc=\"Required if ReportingPeriodName is not set.\"  />");
    __schemaBuffer.append("    <input name=\"ShowZeroBalances\"      desc=\"Show zero balance accounts. Use true or false. (Default: false)\"  />");
    __schemaBuffer.append("    <input name=\"ShowDepartmentDetail\"  desc=\"Expand department detail. Use true or false. (Default: false)\" />");
    __schemaBuffer.append("    <input name=\"ShowLocationDetail\"   desc=\"Expand location detail. Use true or false. (Default: true)\" />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    // The opening angle bracket of the call element is appended on its own. Joined with the next
    // fragment, it forms the full call tag.
    __schemaBuffer.append("    <");
    __schemaBuffer.append("rsb:call op=\"intacctadoGetTrialBalances\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "WAREHOUSE.RSD";
    // Warehouse table with nineteen columns and five method blocks, GET, POST, MERGE, DELETE and
    // GETDELETED, each wrapping a push in a call. Warehouseid is the declared key, while Recordno
    // is the column whose delete-key flag reads True, so the column that identifies a row differs
    // from the one used for deletion. Eight columns are read-only, and dotted internal names such
    // as LOC.LOCATIONID map nested fields.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"Warehouse\" description=\"\">");
    __schemaBuffer.append("    <attr name=\"Recordno\"                     xs:type=\"long\"                      readonly=\"true\"  description=\"Record Number\"                                 other:internalname=\"RECORDNO\"                other:isdeletekey=\"True\"/>");
    __schemaBuffer.append("    <attr name=\"Locationid\"                   xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Unique Identifier\"                             other:internalname=\"LOCATIONID\"              other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Name\"                         xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Free form name for this warehouse location.\"   other:internalname=\"NAME\"                    other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Parentid\"                     xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Parent warehouse\"                              other:internalname=\"PARENTID\"                other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Warehouseid\"    key=\"true\"    xs:type=\"string\"  columnsize=\"255\"  readonly=\"false\" description=\"Unique Identifier\"                             other:internalname=\"WAREHOUSEID\"             other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Loc_locationid\"               xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Location\"                                      other:internalname=\"LOC.LOCATIONID\"          other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Manager_name\"                 xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Manager In Charge\"                             other:internalname=\"MANAGER.NAME\"            other:isdeletekey=\"False\"/>");
    // "other" and ":internalname" are split across two appends. Joined, they form the internal
    // name attribute for Managerid.
    __schemaBuffer.append("    <attr name=\"Managerid\"                    xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Manager In Charge\"                             other");
    __schemaBuffer.append(":internalname=\"MANAGERID\"               other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Contactinfo_contactname\"      xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Contact Employee\"                              other:internalname=\"CONTACTINFO.CONTACTNAME\" other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Shipto_contactname\"           xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Ship To Contact\"                               other:internalname=\"SHIPTO.CONTACTNAME\"      other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Usedingl\"                     xs:type=\"bool\"                      readonly=\"false\" description=\"Used In GL\"                                    other:internalname=\"USEDINGL\"                other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Status\"                       xs:type=\"string\" columnsize=\"2000\"  readonly=\"false\" description=\"Active/Inactive\"                               other:internalname=\"STATUS\"                  other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Whencreated\"                  xs:type=\"datetime\"                  readonly=\"true\"  description=\"timestamp marking last time this was created.\" other:internalname=\"WHENCREATED\"             other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Whenmodified\"                 xs:type=\"datetime\"                  readonly=\"true\"  description=\"timestamp marking last time this was changed.\" other:internalname=\"WHENMODIFIED\"            other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Createdby\"                    xs:type=\"long\"                      readonly=\"true\"  description=\"User who created this.\"                        other:internalname=\"CREATEDBY\"               other:isdeletekey=\"False\"/>");
    // The delete-key flag name is split after "other:is". The next fragment completes it and
    // closes the Modifiedby element.
    __schemaBuffer.append("    <attr name=\"Modifiedby\"                   xs:type=\"long\"                      readonly=\"true\"  description=\"User who modified this.\"                       other:internalname=\"MODIFIEDBY\"              other:is");
    __schemaBuffer.append("deletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Megaentitykey\"                xs:type=\"long\"                      readonly=\"true\"  description=\"Created at - Entity key\"                       other:internalname=\"MEGAENTITYKEY\"           other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Megaentityid\"                 xs:type=\"string\" columnsize=\"2000\"  readonly=\"true\"  description=\"Created at - Entity ID\"                        other:internalname=\"MEGAENTITYID\"            other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("    <attr name=\"Megaentityname\"               xs:type=\"string\" columnsize=\"2000\"  readonly=\"true\"  description=\"Created at - Entity name\"                      other:internalname=\"MEGAENTITYNAME\"          other:isdeletekey=\"False\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:script method=\"GET\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoSelect\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  <rsb:script method=\"POST\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoInsert\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  <rsb:script method=\"MERGE\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoUpdate\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  <rsb:script method=\"DELETE\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoDelete\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:script method=\"GETDELETED\">");
    __schemaBuffer.append("    <rsb:call op=\"intacctadoGetDeleted\">");
    __schemaBuffer.append("      <rsb:push/>");
    __schemaBuffer.append("    </rsb:call>");
    __schemaBuffer.append("  </rsb:script>");
    __schemaBuffer.append("  </rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "CREATEATTACHMENT.RSB";
    // Procedure-like entry, as shown by its RSB extension and its input and output declarations.
    // It has seven inputs, of which SupDocId, SupDocName and SupDocFolderName are required, and
    // one Result output. A top-level call to the create-attachment operation wraps the push.
    // AttachmentData is described as base64 text.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"CreateAttachment\" desc=\"Create an attachment.\">");
    __schemaBuffer.append("    <input name=\"SupDocId\"      desc=\"The ID of the attachment supdoc\" required=\"True\"/>");
    __schemaBuffer.append("    <input name=\"SupDocName\"       desc=\"The name of the supdoc\" required=\"True\"/>");
    __schemaBuffer.append("    <input name=\"SupDocFolderName\"       desc=\"The name of the attachment folder\" required=\"True\"/>");
    __schemaBuffer.append("    <input name=\"SupDocDescription\"       desc=\"Description of the attachment\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"AttachmentName\"       desc=\"The attachment Name\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"AttachmentType\"       desc=\"The attachment Type\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"AttachmentData\"       desc=\"Attachment data encoded in base64\" required=\"False\"/>");
    __schemaBuffer.append("    <output name=\"Result\"        desc=\"Returns Success or Failure.\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoCreateAttachment\">");
    __schemaBuffer.append("     <rsb:push/>");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "CREATECUSTOMREPORTSCHEMA.RSB";
    // Custom report schema generator. ReportName is required, FileName is optional with FileData
    // described as returned when FileName is left blank, and FileStream is flagged as a stream
    // output. The call names an out item and an ignoreprefix, and the push emits that named item.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"CreateCustomReportSchema\" desc=\"Creates a schema file for the specified custom report.\">");
    __schemaBuffer.append("    <input name=\"ReportName\"      desc=\"The name of the custom report.\" required=\"True\"/>");
    // In the Java literal each \\\\ becomes two backslash characters in the stored text, so the
    // example path in this description carries doubled backslashes. The same sequence appears in
    // the CreateSchema description further down.
    __schemaBuffer.append("    <input name=\"FileName\"        desc=\"The name of the schema file that is generated, leaving this field blank returns a base64 encoded binary output. To change the default schema directory, update the Locations property Ex : Locations='C:\\\\Users\\\\User\\\\Desktop\\\\SageIntacct\\\\CustomSchemaDirectory\\\\'.\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"InteractiveType\" desc=\"Defaults to false. Whether the custom report was created using Interactive Custom Report Writer.\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"FileStream\"     desc=\"OutputStream to write the created schema.\" streamoutput=\"true\"/>");
    __schemaBuffer.append("    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>");
    __schemaBuffer.append("    <output name=\"FileData\"      desc=\"The generated schema encoded in base64. Only returned if FileName is not set.\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("    ");
    __schemaBuffer.append("  <rsb:set attr=\"Operation\" value=\"intacctSetRelationship\" />");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoCreateCustomReportSchema\" out=\"toout\" ignoreprefix=\"intacct\">");
    __schemaBuffer.append("    <rsb:push item=\"toout\" />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "CREATESCHEMA.RSB";
    // Table schema generator. The required TableName is copied, piped through def(), into the
    // entity-name attribute of _input, and DocParId is copied into two further attributes. The
    // five operation-name attributes set next use the same five names that the warehouse script
    // uses in its method blocks. All of them are set in the text before the entity-schema call
    // appears.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\">");
    __schemaBuffer.append("    <input name=\"TableName\"      desc=\"The name of the table or view.\" required=\"True\"/>");
    __schemaBuffer.append("    <input name=\"FileName\"       desc=\"The name of the schema file that is generated, leaving this field blank returns a base64 encoded binary output. To change the default schema directory, update the Locations property Ex : Locations='C:\\\\Users\\\\User\\\\Desktop\\\\SageIntacct\\\\CustomSchemaDirectory\\\\'.\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"DocParId\"       desc=\"Name of a document type. Used to retrieve custom fields for that document type\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"FileStream\"     desc=\"OutputStream to write the created schema.\" streamoutput=\"true\"/>");
    __schemaBuffer.append("    <output name=\"Result\"        desc=\"Returns Success or Failure.\"/>");
    __schemaBuffer.append("    <output name=\"FileData\"      desc=\"The generated schema encoded in base64. Only returned if FileName is not set.\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:set attr=\"_input.rsdattr:entityname\" value=\"[TableName | def()]\"/>");
    __schemaBuffer.append("  <rsb:set attr=\"_input.rsdattr:_schemadocparid\" value=\"[DocParId | def()]\"/>");
    __schemaBuffer.append("  <rsb:set attr=\"_input.docparid\" value=\"[DocParId | def()]\"/>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:set attr=\"_input.getop\"         value=\"intacctadoSelect\"/>");
    __schemaBuffer.append("  <rsb:set attr=\"_input.mergeop\"       value=\"intacctadoUpdate\"/>");
    __schemaBuffer.append("  <rsb:set attr=\"_input.postop\"        value=\"intacctadoInsert\"/>");
    __schemaBuffer.append("  <rsb:set attr=\"_input.deleteop\"      value=\"intacctadoDelete\"/>");
    __schemaBuffer.append("  <rsb:set attr=\"_input.getdeletedop\"  value=\"intacctadoGetDeleted\"/>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoCreateEntitySchema\">");
    __schemaBuffer.append("    <rsb:push/>");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "GETCUSTOMFIELDS.RSB";
    // Custom field lookup in which Object and Key are required inputs and the single output is a
    // wildcard, so its output names are not fixed. An Operation attribute is set, and then the
    // shared execute-operation call runs. Inside that call the xml:* attributes are unset before
    // the out item is pushed.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"GetCustomFields\" description=\"Retrieves custom fields and values from a table / record.\">");
    __schemaBuffer.append("    <input name=\"Object\"   desc=\"The table to query for custom fields and values eg. Object=employee_table.\"   required=\"true\"/>");
    __schemaBuffer.append("    <input name=\"Key\"      desc=\"The primary key for a specific record's custom fields and values  eg. key=recordno or key=name.\"   required=\"true\"/>");
    __schemaBuffer.append("    <output name=\"*\"       desc=\"Outputs the custom fields and values eg. customfieldname=customfieldvalue.\"/>");
    __schemaBuffer.append("      ");
    __schemaBuffer.append("</rsb:info>");
    // Between this entry and the next two, only this Operation value and the info block differ.
    // All three share the same call, the same unset and the same push.
    __schemaBuffer.append("  <rsb:set attr=\"Operation\" value=\"intacctGetCustomFields\" />");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoExecuteOperation\" out=\"toout\" ignoreprefix=\"intacct\">");
    // The \t escape becomes a real tab in the stored text. It sits between elements, as the spaces
    // in other fragments do.
    __schemaBuffer.append("\t<rsb:unset attr=\"xml:*\"/>");
    __schemaBuffer.append("    <rsb:push item=\"toout\" />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  </rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "GETDIMENSIONRESTRICTEDDATA.RSB";
    // Dimension-restricted data lookup in which Dimension and Key are required inputs and two
    // outputs carry the related dimension name and record keys. It follows the same
    // Operation-then-execute pattern as the custom field lookup above, including the xml:* unset
    // before the push.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"GetDimensionRestrictedData\" description=\"Lists the IDs of related dimensions that are the targets of to-many relationships from a single source dimension.\">");
    __schemaBuffer.append("    <input name=\"Dimension\"           desc=\"The source dimension object name for which to list the related dimension records.\"                required=\"true\"/>");
    __schemaBuffer.append("     <input name=\"Key\"                 desc=\"The ID of the source dimension record for which to list the related dimension records.\"           required=\"true\"/>");
    __schemaBuffer.append("    \t<output name=\"RelatedDimension\"   desc=\"Name of the related standard dimension or UDD that is the target of a to-many relationship.\"/>");
    __schemaBuffer.append("\t<output name=\"RelatedRecordKey\"   desc=\"IDs for the related dimension values that are the targets of to-many relationships\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:set attr=\"Operation\" value=\"intacctGetDimensionRestrictedData\" />");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoExecuteOperation\" out=\"toout\" ignoreprefix=\"intacct\">");
    __schemaBuffer.append("\t<rsb:unset attr=\"xml:*\"/>");
    __schemaBuffer.append("    <rsb:push item=\"toout\" />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  </rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "GETKEYS.RSB";
    // Key listing with one required Object input and a Key output. It also runs through the shared
    // execute-operation call, with xml:* unset before the push.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"GetKeys\" description=\"Retrieves a list of keys in an object.\">");
    __schemaBuffer.append("    <input name=\"Object\"      desc=\"The table containing the relationship column to set.\"   required=\"true\"/>");
    __schemaBuffer.append("       <output name=\"Key\"        desc=\"Output the results from the call.\" />");
    __schemaBuffer.append("      ");
    __schemaBuffer.append("</rsb:info>");
    __schemaBuffer.append("  <rsb:set attr=\"Operation\" value=\"intacctGetKeys\" />");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoExecuteOperation\" out=\"toout\" ignoreprefix=\"intacct\">");
    __schemaBuffer.append("\t<rsb:unset attr=\"xml:*\"/>");
    __schemaBuffer.append("    <rsb:push item=\"toout\" />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  </rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "GETRELATIONSHIPCOLUMNS.RSB";
    // Relationship column listing in which TableName is required and four outputs describe each
    // relationship column. It uses the shared execute-operation call, but unlike the three lookups
    // before it, it has no unset inside the call.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"GetRelationshipColumns\" description=\"Sets relationship columns in Intacct.\">");
    __schemaBuffer.append("    <input name=\"TableName\"               desc=\"The table containing the relationship columns to retrieve.\"                required=\"true\"/>");
    __schemaBuffer.append("     \t<output name=\"Id\"                       desc=\"The Id of the relationship column.\"/>");
    __schemaBuffer.append("\t<output name=\"Name\"                     desc=\"The name of the relationship column.\"/>");
    __schemaBuffer.append("  <output name=\"Relationship\"             desc=\"A description of the relationship column.\"/>");
    __schemaBuffer.append("  <output name=\"RelatedObject\"            desc=\"The object that is related to this column\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:set attr=\"Operation\" value=\"intacctGetRelationship\" />");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoExecuteOperation\" out=\"toout\" ignoreprefix=\"intacct\">");
    __schemaBuffer.append("    <rsb:push item=\"toout\" />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  </rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "GETUSERDATETIMEPREFERENCES.RSB";
    // User date-time preferences with one required UserID input and four outputs: locale, date
    // format, GMT offset and clock. A top-level call to its own operation wraps the push.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"GetUserDateTimePreferences\" desc=\"Obtains Date and Time preferences for a specified user.\">");
    __schemaBuffer.append("    <input name=\"UserID\"      desc=\"The UserID (User) \" required=\"True\"/>");
    __schemaBuffer.append("    <output name=\"Locale\"         desc=\"The Locale field\"/>");
    __schemaBuffer.append("    <output name=\"DateFormat\"     desc=\"The DateFormat field\"/>");
    __schemaBuffer.append("    <output name=\"GmtOffset\"      desc=\"The GMT Offset field\"/>");
    __schemaBuffer.append("    <output name=\"Clock\"          desc=\"The Clock field\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoGetUserDateTimePreferences\">");
    __schemaBuffer.append("     <rsb:push/>");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SETRELATIONSHIP.RSB";
    // Relationship setter with four required inputs naming the table, the record Id, the
    // relationship column and the value, plus a boolean Success output. It sets the Operation
    // attribute and then uses the shared execute-operation call, without an unset.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"SetRelationship\" description=\"Sets relationship columns in Intacct.\">");
    __schemaBuffer.append("    <input name=\"TableName\"               desc=\"The table containing the relationship column to set.\"   required=\"true\"/>");
    __schemaBuffer.append("    <input name=\"Id\"                      desc=\"The Id of the record to apply the relationship to.\"     required=\"true\"/>");
    __schemaBuffer.append("    <input name=\"RelationshipColumn\"      desc=\"The name of the relationship column.\"                   required=\"true\"/>");
    __schemaBuffer.append("    <input name=\"RelationshipValue\"       desc=\"The value to apply to the relationship column.\"         required=\"true\"/>");
    __schemaBuffer.append("       <output name=\"Success\"                desc=\"A boolean indicating if the operation was successful.\"/>");
    __schemaBuffer.append("      ");
    __schemaBuffer.append("</rsb:info>");
    __schemaBuffer.append("  <rsb:set attr=\"Operation\" value=\"intacctSetRelationship\" />");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoExecuteOperation\" out=\"toout\" ignoreprefix=\"intacct\">");
    __schemaBuffer.append("    <rsb:push item=\"toout\" />");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("  ");
    __schemaBuffer.append("  </rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "UPDATEATTACHMENT.RSB";
    // Attachment update with the same seven inputs and Result output as CreateAttachment. Only
    // SupDocId is required here, so the other six inputs may be omitted.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"UpdateAttachment\" desc=\"Updates the attachment Table.\">");
    __schemaBuffer.append("    <input name=\"SupDocId\"      desc=\"The ID of the attachment supdoc\" required=\"True\"/>");
    __schemaBuffer.append("    <input name=\"SupDocName\"       desc=\"The name of the supdoc\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"SupDocFolderName\"       desc=\"The name of the attachment folder\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"SupDocDescription\"       desc=\"Description of the attachment\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"AttachmentName\"       desc=\"The attachment Name\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"AttachmentType\"       desc=\"The attachment Type\" required=\"False\"/>");
    __schemaBuffer.append("    <input name=\"AttachmentData\"       desc=\"Attachment data encoded in base64\" required=\"False\"/>");
    __schemaBuffer.append("    <output name=\"Result\"        desc=\"Returns Success or Failure.\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:call op=\"intacctadoUpdateAttachment\">");
    __schemaBuffer.append("     <rsb:push/>");
    __schemaBuffer.append("  </rsb:call>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_ACTIVATELICENSE.RSB";
    // Hidden license activation: the info block's ishidden flag is true, ProductKey and
    // FileLocation are required, and the core install-license operation is pushed at top level.
    // The trial-license entry below pushes the same operation with Name, Email and FileLocation as
    // inputs instead. The two entries therefore differ only in their titles and declared inputs.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">");
    __schemaBuffer.append("    ");
    __schemaBuffer.append("<input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>");
    __schemaBuffer.append("    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:push op=\"coreInstallLicense\"/>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_CLEARMETADATACACHE.RSB";
    // Hidden cache clearing. CacheType lists six allowed values, Name narrows the request to one
    // table or procedure, and neither input is required. The core clear-cache operation is pushed
    // at top level.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">");
    __schemaBuffer.append("    ");
    __schemaBuffer.append("<input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />");
    __schemaBuffer.append("    <input name=\"Name\" desc=\"The table or procedure name.\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:push op=\"coreClearMetadataCache\"/>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_INSTALLTRIALLICENSE.RSB";
    // Hidden trial-license installation with three required inputs. It is compared with the
    // activation entry above.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">");
    __schemaBuffer.append("    ");
    __schemaBuffer.append("<input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>");
    __schemaBuffer.append("    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>");
    __schemaBuffer.append("    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("  <rsb:push op=\"coreInstallLicense\"/>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);
    path = "SYS_EXTENSIONCOLUMNS.RSD";
    // Internal extension-column list with a single NextPageToken string column tagged with an
    // api_call extension. It has no call, push or method block, so the text only declares
    // metadata.
    __schemaBuffer.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    __schemaBuffer.append("  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">");
    __schemaBuffer.append("    ");
    __schemaBuffer.append("<attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />");
    __schemaBuffer.append("  </rsb:info>");
    __schemaBuffer.append("</rsb:script>");
    defaultConnection.put(path, __schemaBuffer.toString());
    __schemaBuffer.setLength(0);

  }
  /**
   * Per-instance map of upper-cased file name to script text. It starts as a fresh empty map, so a
   * catalog for an unknown connection still answers lookups, with null, instead of throwing.
   * forConnection rebinds it to the shared static map when the name is known.
   */
  private Hashtable<String, String> schemas = new Hashtable<String, String>();
  
/**
 * Private, so catalogs are created only inside this class. forConnection is where schemas gets its
 * map after construction.
 */
private SchemaCatalog() {
}

/**
 * Looks the name up in this catalog's map after upper-casing it, so "sys_tables.rsd" and
 * "SYS_TABLES.RSD" both return the table-listing script. The extension is part of the key, so
 * "SYS_TABLES" misses and returns null. A null or empty name skips the lookup entirely, which also
 * keeps toUpperCase from being called on null.
 */
public String getSchema(String schemaName) {
    String key = null;
    if (schemaName != null && schemaName.length() > 0) {
        key = schemaName.toUpperCase();
        // A name missing from the map returns null. Hashtable never holds null values, so a
        // non-null result always means the key is present.
        return schemas.containsKey(key) ? schemas.get(key) : null;
    }
    // Only reached when the name was null or empty, so key is still null here and the method
    // returns null.
    return key;
} 

/**
 * True exactly when getSchema finds text. Null, empty and unknown names all give false.
 */
public boolean hasSchema(String schemaName) {
    return getSchema(schemaName) != null;
}

/**
 * Copies the upper-cased keys, extensions included, into a new array. The length comes from size()
 * before enumerating, and the index advances once per enumerated key, so the array is filled
 * completely as long as the map does not change in between. The order follows Hashtable's
 * enumeration, not insertion order. The static block adds 30 keys to the default connection, and
 * an unknown connection gives a zero-length array.
 */
public String[] getSchemaNames() {
    Enumeration<String> names = schemas.keys();
    String[] out = new String[schemas.size()];
    for (int i = 0; names.hasMoreElements(); ++i) {
      out[i] = names.nextElement();
    }
    return out;
}

/**
 * Passes the connection name that the static block registers. forConnection upper-cases it, so it
 * matches the stored key. Callers must handle the checked exception that forConnection declares.
 */
public static SchemaCatalog getDefault() throws IntacctException {
    return forConnection("SageIntacct");
}

/**
 * Upper-cases the name before checking, so any letter case of a registered name returns true. A
 * null name throws NullPointerException from toUpperCase, as it does in forConnection.
 */
public static boolean hasConnection(String connectionName) {
	String name = connectionName.toUpperCase();
    return connections.containsKey(name);
}

/**
 * Returns a new catalog on every call, never null. connectionName must not be null, because it is
 * upper-cased before the lookup.
 */
public static SchemaCatalog forConnection(String connectionName) throws IntacctException {
  String name = connectionName.toUpperCase();
  SchemaCatalog out = new SchemaCatalog();
  // Without this guard, get would return null for an unknown name, schemas would become null, and
  // the next getSchema would throw on containsKey. With it, the instance keeps its own empty map.
  // For a known name, the instance's map becomes a reference to the shared static map, so every
  // catalog for that connection reads the same entries without copying them.
  if (connections.containsKey(name)) {
    out.schemas = connections.get(name);
  }
  return out;
}


}
