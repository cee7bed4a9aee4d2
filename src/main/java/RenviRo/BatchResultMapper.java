/*
 * Turns each result row of a batch answer into a flat record, one record per row in the same
 * order.
 */
package RenviRo;

import java.util.ArrayList;

/**
 * Maps the results of a batch answer, one for each object written, to records: status, the
 * object's key fields, and for a refused object errorstatuscode and errormessage.
 */
class BatchResultMapper extends RecordMapper {
    @Override
    protected String getRecordPath(Record params) {
        return "/response/operation/result";
    }

    @Override
    public Record[] map(IntacctMetadataClient client, ArrayList<Record> rows) {
        Record[] out = new Record[rows.size()];
        for (int i = 0; i < out.length; i++) {
            Record result = rows.get(i);
            out[i] = new MutableRecord();
            out[i].put("status", result.get("status"));
            for (String name : result.getNames("data.*.*")) {
                // Keeps only the text after the last dot, so a name such as data.customer.RECORDNO
                // is stored as RECORDNO.
                out[i].put(name.substring(name.lastIndexOf('.') + 1), result.get(name));
            }
            if (result.get("errormessage.error.errorno") != null) {
                out[i].put("errorstatuscode", result.get("errormessage.error.errorno"));
                // Joined as description, ". ", description2, ".", so Bad value and Check the id
                // give Bad value. Check the id.
                out[i].put("errormessage", result.get("errormessage.error.description") + ". "
                        + result.get("errormessage.error.description2") + ".");
            }
        }
        return out;
    }
}
