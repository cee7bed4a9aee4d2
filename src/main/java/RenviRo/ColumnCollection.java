/*
 * Wraps a column array; the index methods read the column at that position and throw outside 0 to
 * getCount() - 1.
 */
package RenviRo;

/**
 * The columns of a table, in order; names are matched ignoring case.
 */
public class ColumnCollection {
    private Column[] columns = new Column[0];

    public Column[] getColumns() {
        return columns;
    }

    public void setColumns(Column[] columns) {
        // The array itself is kept, not copied.
        this.columns = columns;
    }

    public int getCount() {
        return columns.length;
    }

    public String getColumnName(int index) {
        return columns[index].getName();
    }

    public String getProperty(int index, String name) {
        return columns[index].getProperty(name);
    }

    public boolean isKey(int index) {
        return columns[index].isKey();
    }

    /**
     * The column of that name, or null.
     */
    public Column getColumn(String name) {
        // Scans in order and returns the first match, so of two columns differing only in case the
        // earlier wins; a null name matches nothing.
        for (Column column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    public boolean hasColumn(String name) {
        return getColumn(name) != null;
    }
}
