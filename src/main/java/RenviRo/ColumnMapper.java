/*
 * Normalizes the field rows of a metadata answer in place, then builds column records from them,
 * choosing legacy or new field names by client.useLegacy.
 */
package RenviRo;

import java.util.ArrayList;

/**
 * Maps an inspect (legacy) or lookup (new API) answer for the "tablename" parameter to column
 * rows, through IntacctMetadataClient.buildFieldMetadata or buildColumnMetadata.
 */
class ColumnMapper extends RecordMapper {
    @Override
    protected String getRecordPath(Record params) {
        String type = "/response/operation/result/data/Type/";
        // Both the Fields/Field and the Relationships/Relationship paths are given, joined by |.
        return type + "Fields/Field|" + type + "Relationships/Relationship";
    }

    @Override
    public Record[] map(IntacctMetadataClient client, ArrayList<Record> rows) throws SchemaException {
        RequestContext context = client.context;
        String table = context.getParameter("tablename");
        for (Record field : rows) {
            if (client.useLegacy) {
                field.put("ColumnName", field.get("Name"));
                field.put("DataType", field.get("externalDataName"));
            } else {
                // The column name is the ID when present, else OBJECTPATH.
                field.put("ColumnName", field.get(field.get("ID") != null ? "ID" : "OBJECTPATH"));
                field.put("isReadOnly", field.get("READONLY"));
                field.put("relatedObject", field.get("OBJECTNAME"));
                field.put("relationship", field.get("RELATIONSHIPTYPE"));
            }
            // Rows that name no table are tagged with the requested table.
            if (field.get("tableName") == null) {
                field.put("tableName", table);
            }
        }
        // Runs after the loop, so the builders see the renamed fields.
        ArrayList<Record> columns = client.useLegacy ? client.buildFieldMetadata(context, table, rows, true)
                : client.buildColumnMetadata(context, table, rows, true,
                        context.getParameter("IncludeRelatedAttributes"));
        return columns.toArray(new Record[0]);
    }
}
