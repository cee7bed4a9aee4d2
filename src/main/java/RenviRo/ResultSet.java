/*
 * A cursor over a list of Records, with a column list built case-insensitively from the names the
 * rows hold.
 */
package RenviRo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows read one at a time, as JDBC reads them: next moves to the next row, columns count from 1.
 * The columns are the names the rows hold, in the order first met, then any added.
 */
public class ResultSet {
    private final List<Record> rows;
    private final List<String> columns = new ArrayList<>();
    /**
     * Before the first row; the first next moves to index 0.
     */
    private int position = -1;

    public ResultSet(List<Record> rows) {
        this.rows = rows;
        for (Record row : rows) {
            for (String name : row.getNames("*")) {
                // Names that differ only in case count once, and the first spelling wins: rows
                // {Id} and {ID, Name} give the columns Id, Name.
                if (findColumn(name) == 0) {
                    columns.add(name);
                }
            }
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public boolean next() {
        // The position moves even when this returns false, so a getString after that reads past
        // the list and throws.
        return ++position < rows.size();
    }

    public String getString(int column) {
        // column counts from 1, so 1 is the first name in the column list.
        return rows.get(position).get(columns.get(column - 1));
    }

    /**
     * The 1-based index of the column, ignoring case; 0 when there is none.
     */
    public int findColumn(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Shows the column after the rows' own, empty (null) where a row has no value.
     */
    void addColumn(String name) {
        if (findColumn(name) == 0) {
            columns.add(name);
        }
    }

    String[] getColumnNames() {
        return columns.toArray(new String[0]);
    }
}
