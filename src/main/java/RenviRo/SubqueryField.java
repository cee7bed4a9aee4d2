/*
 * A Field named after the subquery's entity, with the given alias.
 */
package RenviRo;

/**
 * A subquery in a select list.
 */
public class SubqueryField extends Field {
    public SubqueryField(Subquery subquery, String alias) {
        super(subquery.getEntityName(), alias, null);
    }
}
