/*
 * Turns parsed gateway rows into records created by the client's context, copying every value. A
 * field is renamed wherever the columnsMap attribute has an entry for it. getRecordPath gives the
 * path of those rows in the answer.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Maps the rows of a gateway answer (the elements named by the "tablename" parameter under the
 * result's data) to records. A "columnsMap" attribute renames fields from their internal names to
 * column names.
 */
class RecordMapper {
    protected String getRecordPath(Record params) {
        return "/response/operation/result/data/" + params.get("tablename");
    }

    @SuppressWarnings("unchecked")
    public Record[] map(IntacctMetadataClient client, ArrayList<Record> rows) throws SchemaException {
        // The attribute may be absent, in which case every field keeps its own name.
        Hashtable<String, String> columnsMap = (Hashtable<String, String>) client.context.getAttribute("columnsMap");
        Record[] out = new Record[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = client.context.createRecord();
            for (String name : rows.get(i).getNames("*")) {
                // The Hashtable is looked up with the row's stored spelling, so a key that differs
                // only in case is not found. For example, a mapping from RECORDNO to Id turns the
                // field RECORDNO into Id.
                String column = columnsMap == null ? null : columnsMap.get(name);
                out[i].put(column == null ? name : column, rows.get(i).get(name));
            }
        }
        return out;
    }
}
