/*
 * Pairs the entity that a nested SELECT reads with its select list; both are fixed at construction
 * and returned as given.
 */
package RenviRo;

/**
 * A SELECT nested in a criteria: the entity it reads and the fields it selects.
 */
public class Subquery {
    private final String entityName;
    private final FieldList<Field> fields;

    public Subquery(String entityName, FieldList<Field> fields) {
        this.entityName = entityName;
        this.fields = fields;
    }

    public String getEntityName() {
        return entityName;
    }

    public FieldList<Field> getFields() {
        return fields;
    }
}
