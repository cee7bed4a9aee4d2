/*
 * Pairs each literal type with its java.sql.Types code, so LONG reports BIGINT and STRING reports
 * VARCHAR, matching what Column.sqlType gives for long and for unknown names.
 */
package RenviRo;

import java.sql.Types;

/**
 * The type of a literal value, with its java.sql.Types code.
 */
public enum DataType {
    NULL(Types.NULL), STRING(Types.VARCHAR), INTEGER(Types.INTEGER), LONG(Types.BIGINT), DECIMAL(Types.DECIMAL),
    DOUBLE(Types.DOUBLE), BOOLEAN(Types.BOOLEAN), DATE(Types.DATE), TIME(Types.TIME), TIMESTAMP(Types.TIMESTAMP);

    private final int sqlType;

    DataType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }
}
