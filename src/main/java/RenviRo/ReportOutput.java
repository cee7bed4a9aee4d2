/*
 * Holds one plan as paired server and caller lists per clause, filled by ReportHandler.execute,
 * together with the status and report mode it sets; the list fields are final but their contents
 * stay open to change.
 */
package RenviRo;

/**
 * The plan of a request: which criteria, fields, sorts and groupings the server takes and which
 * stay with the caller, and the report mode it was planned in.
 */
public abstract class ReportOutput {
    public final FieldList<Expression> serverCriteria = new FieldList<>();
    public final FieldList<Expression> callerCriteria = new FieldList<>();
    public final FieldList<Field> serverFields = new FieldList<>();
    public final FieldList<Field> callerFields = new FieldList<>();
    public final FieldList<SortExpression> serverSorts = new FieldList<>();
    public final FieldList<SortExpression> callerSorts = new FieldList<>();
    public final FieldList<Expression> serverGroupings = new FieldList<>();
    public final FieldList<Expression> callerGroupings = new FieldList<>();
    /**
     * Set at construction and changed to Partial by ReportHandler.execute when any caller list has
     * entries.
     */
    protected ResultStatus status;
    protected int reportMode;

    protected ReportOutput(ResultStatus status) {
        this.status = status;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public int getReportMode() {
        return reportMode;
    }
}
