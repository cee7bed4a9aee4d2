package RenviRo;

/**
 * A subquery in a select list.
 */
public class SubqueryField extends Field {
    private final Subquery subquery;

    public SubqueryField(Subquery subquery, String alias) {
        super(subquery.getEntityName(), alias, null);
        this.subquery = subquery;
    }

    public Subquery getSubquery() {
        return subquery;
    }
}
