/*
 * Wraps the statement a rewriter sees and hands out its clauses.
 */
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
     * The GROUP BY items of the statement.
     */
    public List<Object> getClauses(ClauseType type) {
        // The type is not read. The list is a new copy, so changing it leaves the statement alone,
        // and NO_GROUPING entries are kept.
        return new ArrayList<>(statement.getGroupings());
    }
}
