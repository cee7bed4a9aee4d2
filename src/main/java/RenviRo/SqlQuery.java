/*
 * Names the table whose staged rows SqlExecutor.executeQuery returns.
 */
package RenviRo;

/**
 * A query for all the rows staged under a table name.
 */
public class SqlQuery {
    private final String table;

    public SqlQuery(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }
}
