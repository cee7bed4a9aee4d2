/*
 * A SQLException built from the message alone, with no SQL state or vendor code.
 */
package RenviRo;

import java.sql.SQLException;

/**
 * A value that the database cannot hold, named in the message.
 */
public class ValueRangeException extends SQLException {
    public ValueRangeException(String message) {
        super(message);
    }
}
