/*
 * Relaxes the base response check: its exception is rethrown only when the answer holds no rows.
 */
package RenviRo;

import java.util.ArrayList;

/**
 * The request context of batch writes. A batch answer holds one result for each object, and a
 * refused object is one of them: it is not an error of the whole request, as long as the answer
 * has results.
 */
public class ApiContext extends RequestContext {
    public ApiContext(Connection connection, Record parameters) {
        super(connection, parameters);
    }

    @Override
    protected void checkResponse(IntacctMetadataClient client, ArrayList<Record> rows) throws SchemaException {
        try {
            super.checkResponse(client, rows);
        } catch (SchemaException e) {
            // With, for example, three result rows of which one is refused, the exception is
            // dropped and the call returns normally.
            if (rows.isEmpty()) {
                throw e;
            }
        }
    }
}
