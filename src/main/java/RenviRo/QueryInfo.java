/*
 * Pairs an Operation with a Statement. Each of the three get methods returns this object or null,
 * depending only on the type, so a caller tests them for null to decide which write to build.
 */
package RenviRo;

/**
 * A query handed to the request builder: its kind and its statement. The insert, update and delete
 * parts are the query itself when it is of that kind, else null; the insert part, the statement
 * whose fields a write sends, serves an update too.
 */
public class QueryInfo {
    private final Operation type;
    private final Statement statement;

    public QueryInfo(Operation type, Statement statement) {
        this.type = type;
        this.statement = statement;
    }

    public Operation getType() {
        return type;
    }

    public Statement getStatement() {
        return statement;
    }

    public boolean isEmpty() {
        // Empty means there is no statement, whatever the type.
        return statement == null;
    }

    public QueryInfo getInsert() {
        // An UPDATE is non-null for both getInsert and getUpdate, so code that checks getInsert
        // first treats an update as a write of fields as well.
        return type == Operation.INSERT || type == Operation.UPDATE ? this : null;
    }

    public QueryInfo getUpdate() {
        return type == Operation.UPDATE ? this : null;
    }

    public QueryInfo getDelete() {
        return type == Operation.DELETE ? this : null;
    }
}
