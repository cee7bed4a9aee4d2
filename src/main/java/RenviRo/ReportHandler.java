/*
 * Splits one statement between server and caller. prepare stores the request and calls execute,
 * which puts a fresh plan in the shared output field. It then breaks the WHERE into its AND parts
 * for planCriteria and sorts fields, ORDER BY items and groupings through the can* questions.
 * record is the one way parts reach the caller's criteria. The status starts Complete and turns
 * Partial as soon as any caller list has entries.
 */
package RenviRo;

/**
 * Plans how much of a query the server takes. prepare and execute walk the current statement and
 * ask the subclass: accepts for each criteria of the WHERE (its top-level AND parts), canUse and
 * canSelect for each field, canSort for each sort and canGroup for each grouping. What the server
 * does not take stays with the caller, as do the expressions a subclass records. In the PARTIAL
 * report mode the server's criteria only narrow the rows, so the caller applies them too.
 */
public abstract class ReportHandler {
    /** A grouping the query engine generated rather than the query's own GROUP BY. */
    public static final Expression NO_GROUPING = new Expression() {
    };
    /** The kind of a FunctionLookup's scalar functions. */
    public static final int SCALAR = 2;
    /** Report modes. */
    public static final int PUSHDOWN = 0;
    public static final int PARTIAL = 1;

    /** The request being planned. */
    protected RequestContext context;
    /** The connection's request parameters, such as uselegacy, and its function lookup. */
    protected RequestContext parameters;
    /**
     * allowSelection, allowSorting and allowGrouping are the default answers of canSelect, canSort
     * and canGroup, so a subclass can turn a whole clause off without overriding those methods.
     */
    protected boolean allowSelection = true;
    protected boolean allowSorting = true;
    protected boolean allowGrouping = true;
    protected boolean allowParameters = false;
    protected boolean allowCountDistinct = false;
    protected boolean allowStdev = false;
    protected boolean allowStdevp = false;
    protected boolean allowVar = false;
    protected boolean allowVarp = false;
    /**
     * Copied into every plan by execute; in PARTIAL an accepted criterion is also recorded for the
     * caller.
     */
    protected int reportMode = PUSHDOWN;
    protected int autoMode = PARTIAL;
    /**
     * The plan execute is building, written by record and planCriteria; it stays null until the
     * first execute, so record needs execute to have run first.
     */
    private ReportOutput output;

    /**
     * Hands in the connection's request parameters; the program that loads a handler does this
     * before anything else.
     */
    public void setParameters(RequestContext parameters) {
        this.parameters = parameters;
    }

    protected boolean accepts(Expression expression) {
        // By default no criterion is taken, so the whole WHERE stays with the caller.
        return false;
    }

    protected boolean canUse(Field field) {
        // A field goes to the server only when both canUse and canSelect say yes.
        return true;
    }

    protected boolean canSelect(Expression expression) {
        return allowSelection;
    }

    protected boolean canSort(SortExpression sort) {
        return allowSorting;
    }

    protected boolean canGroup(Expression expression) {
        return allowGrouping;
    }

    /**
     * Leaves the expression to the caller.
     */
    protected void record(Expression expression) {
        // Duplicates are dropped, so a part recorded both by a subclass and by planCriteria
        // appears once.
        if (!output.callerCriteria.contains(expression)) {
            output.callerCriteria.add(expression);
        }
    }

    public ReportOutput prepare(RequestContext requestContext) throws Exception {
        context = requestContext;
        // A null rewrite result makes execute plan the current query's statement.
        return execute(null);
    }

    /**
     * Whether the handler resolves the request at once; the base leaves it to prepare (Deferred).
     */
    public ReportOutput resolveRequest(RequestContext requestContext) throws Exception {
        context = requestContext;
        return new ReportResult(ResultStatus.Deferred);
    }

    /**
     * Plans the statement of the rewrite result, or the current statement when there is none.
     */
    protected ReportOutput execute(RewriteResult result) {
        // Only a rewrite result that is itself a Statement is planned; null or any other result
        // falls back to the statement of the "query" attribute.
        Statement statement = result instanceof Statement ? (Statement) result : context.current().getStatement();
        // A new plan on every call, so criteria recorded by an earlier plan never carry over into
        // this one.
        output = new ReportResult(ResultStatus.Complete);
        output.reportMode = reportMode;
        planCriteria(statement.getCriteria());
        for (Field field : statement.getFields()) {
            (canUse(field) && canSelect(field) ? output.serverFields : output.callerFields).add(field);
        }
        if (statement instanceof SelectQuery) {
            for (SortExpression sort : ((SelectQuery) statement).getOrderBy()) {
                (canSort(sort) ? output.serverSorts : output.callerSorts).add(sort);
            }
        }
        for (Expression grouping : statement.getGroupings()) {
            // Engine-made groupings go into neither list.
            if (grouping != NO_GROUPING) {
                (canGroup(grouping) ? output.serverGroupings : output.callerGroupings).add(grouping);
            }
        }
        // Example: in PARTIAL mode with WHERE a = 1 AND b = 2 and both accepted, serverCriteria
        // and callerCriteria both hold a = 1 and b = 2, so the status is Partial even though the
        // server took everything.
        if (!output.callerCriteria.isEmpty() || !output.callerFields.isEmpty() || !output.callerSorts.isEmpty()
                || !output.callerGroupings.isEmpty()) {
            output.status = ResultStatus.Partial;
        }
        return output;
    }

    private void planCriteria(Expression criteria) {
        // Only AND is split; an OR node, or a NOT over an AND, is asked about as one criterion.
        if (criteria instanceof CompoundExpression && ((CompoundExpression) criteria).getOperator() == LogicalOperator.And) {
            planCriteria(((CompoundExpression) criteria).getLeft());
            planCriteria(((CompoundExpression) criteria).getRight());
        } else if (criteria != null) {
            // Counts the caller criteria before the question so that whatever accepts records
            // while deciding can be undone if it refuses.
            int recorded = output.callerCriteria.size();
            if (accepts(criteria)) {
                output.serverCriteria.add(criteria);
                if (reportMode == PARTIAL) {
                    record(criteria);
                }
            } else if (!output.callerCriteria.contains(criteria)) {
                // a refused criterion stays with the caller whole, not as the parts recorded while it was asked
                output.callerCriteria.subList(recorded, output.callerCriteria.size()).clear();
                record(criteria);
            }
        }
    }
}
