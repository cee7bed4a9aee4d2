/*
 * Keeps staged rows per table in lists that callers change directly, and remembers the list the
 * last query read.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A session's own store of rows by table name (ignoring case): the rows a batch write takes, and
 * where its outcome is written back.
 */
public class SqlExecutor {
    private final Hashtable<String, List<Record>> tables = new Hashtable<>();
    private List<Record> lastRows = new ArrayList<>();

    /**
     * The rows staged under the table name; add rows to stage them.
     */
    public List<Record> getRows(String table) {
        // Keys are lower-cased, so Vendor and VENDOR share one list; the first call stores an
        // empty list and returns that same stored list.
        return tables.computeIfAbsent(table.toLowerCase(), name -> new ArrayList<>());
    }

    /**
     * The rows staged under the query's table. They are the rows that writeBack fills afterwards.
     */
    public ResultSet executeQuery(SqlQuery query) {
        // The live list, not a copy, so rows added to it later are seen through getLastRows;
        // before any query, getLastRows gives an empty list stored under no table.
        lastRows = getRows(query.getTable());
        return new ResultSet(lastRows);
    }

    List<Record> getLastRows() {
        return lastRows;
    }
}
