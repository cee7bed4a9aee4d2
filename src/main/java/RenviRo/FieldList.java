package RenviRo;

import java.util.ArrayList;

/**
 * An ordered list of the items of a query: fields, order items, sources or joins.
 */
public class FieldList<T> extends ArrayList<T> {
}
