/*
 * Holds the parts of an aggregate rewrite as separate, mutable pieces. The constructor copies
 * sources, fields, groupings and joins from the query it wraps. When that query is an
 * AggregateQuery, it also copies the criteria, the select list and the expressions, so rewrites
 * can be chained. Rewriters then replace parts through the setters, and getCriteria gives the row
 * filter, not the written WHERE.
 */
package RenviRo;

/**
 * A query rewritten for aggregation, built over another query. It keeps that query's parts
 * apart: where (the WHERE as the query was written), criteria (what filters the rows read), having,
 * and outer criteria (what filters the aggregated rows); its select list (what it computes over its
 * source), its fields (what it hands back), groupings, joins, and expressions (further items the
 * outer query needs). Mode.Immediate evaluates it at once; Mode.None leaves it for later.
 */
public class AggregateQuery extends Statement implements RewriteResult {
    public enum Mode {
        None, Immediate
    }

    private final Mode mode;
    private boolean distinct;
    private Criteria where;
    private Criteria criteria;
    private Criteria having;
    private Criteria outerCriteria;
    private FieldList<Field> selectList = new FieldList<>();
    private FieldList<Expression> expressions = new FieldList<>();

    public AggregateQuery(Query query, boolean distinct, Mode mode) {
        super(query.getTableName(), new FieldList<>(), null);
        this.mode = mode;
        this.distinct = distinct;
        // Cleared first so the source list holds exactly the wrapped query's sources, whatever the
        // base constructor put there.
        getSourceList().clear();
        getSourceList().addAll(query.getSourceList());
        getFields().addAll(query.getFields());
        getGroupings().addAll(query.getGroupings());
        getJoins().addAll(query.getJoins());
        // From another AggregateQuery every part carries over; the select list and expressions are
        // copied into this object's own lists, so adding to them later leaves the other query's
        // lists unchanged.
        if (query instanceof AggregateQuery) {
            AggregateQuery aggregate = (AggregateQuery) query;
            where = aggregate.where;
            criteria = aggregate.criteria;
            having = aggregate.having;
            outerCriteria = aggregate.outerCriteria;
            selectList.addAll(aggregate.selectList);
            expressions.addAll(aggregate.expressions);
        } else {
            where = query.getCriteria();
            // A plain query has one criteria, so the written WHERE and the row filter start as the
            // same object, while having and outer criteria stay null.
            criteria = query.getCriteria();
        }
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Replaces every source with the one given, as when the query is moved over a derived source.
     */
    public void setSource(Source source) {
        getSourceList().clear();
        getSourceList().add(source);
    }

    public Criteria getWhere() {
        return where;
    }

    public void setWhere(Criteria where) {
        this.where = where;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setHaving(Criteria having) {
        this.having = having;
    }

    public void setOuterCriteria(Criteria outerCriteria) {
        this.outerCriteria = outerCriteria;
    }

    public FieldList<Field> getSelectList() {
        return selectList;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setSelectList(FieldList<Field> selectList) {
        this.selectList = selectList;
    }

    public void setJoins(FieldList<Source> joins) {
        getJoins().clear();
        getJoins().addAll(joins);
    }

    public FieldList<Expression> getExpressions() {
        return expressions;
    }

    /**
     * Sets the further items the outer query needs, and whether its rows are DISTINCT.
     */
    public void setFieldList(FieldList<Expression> expressions, boolean distinct) {
        this.expressions = expressions;
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }
}
