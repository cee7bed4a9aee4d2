/*
 * Builds three parallel arrays in which index i gives a result-set name, its alias and the table
 * column it maps to.
 */
package RenviRo;

import java.util.ArrayList;

/**
 * Lines up the columns of a result set with the columns of the table it is written to: for each
 * result column that the table has (and, when the statement names fields, that it names), its
 * result-set name, the table column's name as alias, and the table column. The table's key column
 * is always shown, after the staged ones.
 */
public class ResultSetHelper {
    public final String[] columnNames;
    public final String[] aliases;
    public final Column[] columns;

    public ResultSetHelper(ResultSet resultSet, QueryInfo query, Connection connection, ColumnCollection tableColumns,
            boolean tableColumnsOnly) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Column> matched = new ArrayList<>();
        FieldList<Field> fields = query.getStatement().getFields();
        for (Column key : tableColumns.getColumns()) {
            if (key.isKey()) {
                // Adding key columns first puts them in the name list that the loop below reads,
                // even when no row holds them.
                resultSet.addColumn(key.getName());
            }
        }
        for (String name : resultSet.getColumnNames()) {
            Column column = RecordUtils.findColumn(name, tableColumns);
            // A name is kept when the statement names no fields, when it is a key column, or when
            // a field name matches it ignoring case. Example: fields [NAME] keep NAME and the key
            // but drop EXTRA.
            boolean named = fields == null || fields.isEmpty() || column != null && column.isKey();
            for (int i = 0; !named && i < fields.size(); i++) {
                named = fields.get(i).getName().equalsIgnoreCase(name);
            }
            // With tableColumnsOnly, names the table lacks are dropped; otherwise they get a
            // string column under their own name.
            if ((column != null || !tableColumnsOnly) && named) {
                names.add(name);
                matched.add(column != null ? column : new Column(name, "string"));
            }
        }
        columnNames = names.toArray(new String[0]);
        columns = matched.toArray(new Column[0]);
        aliases = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // The alias is the matched table column's name, or the result name itself for an added
            // string column.
            aliases[i] = columns[i].getName();
        }
    }
}
