package RenviRo;

import java.util.ArrayList;
import java.util.List;

/**
 * The statement a query rewriter works on, and its clauses by type.
 */
public class RewriteContext {
    private final Statement statement;

    public RewriteContext(Statement statement) {
        this.statement = statement;
    }

    public Statement getStatement() {
        return statement;
    }

    /**
     * The select items, the WHERE (one item, or none) or the GROUP BY items of the statement.
     */
    public List<Object> getClauses(ClauseType type) {
        List<Object> clauses = new ArrayList<>();
        switch (type) {
            case Select:
                clauses.addAll(statement.getFields());
                break;
            case Criteria:
                if (statement.getCriteria() != null) {
                    clauses.add(statement.getCriteria());
                }
                break;
            default:
                clauses.addAll(statement.getGroupings());
        }
        return clauses;
    }
}
