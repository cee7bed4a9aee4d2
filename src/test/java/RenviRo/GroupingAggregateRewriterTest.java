/*
 * Checks how GroupingAggregateRewriter reshapes aggregate SELECTs. A query marked only with
 * ReportHandler.NO_GROUPING and holding splittable aggregates becomes nested AggregateQuery
 * levels. The inner level computes each aggregate under the WHERE, a middle level combines those
 * partial results, and the outer level selects them from the middle as a derived source. Joins,
 * derived sources, AVG and an already wrapped query give null, while real groupings get an
 * Immediate aggregate over the original fields.
 */
package RenviRo;

import static RenviRo.Queries.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class GroupingAggregateRewriterTest {
    /**
     * One shared instance, so assertSame can prove the rewrite moves this very object rather than
     * a copy.
     */
    private static final Criteria ACTIVE = cmp("Status", ComparisonOperator.EQUAL, "active");

    /**
     * Builds one aggregate per function name, aliased by the lower-case name, with COUNT over *
     * and the others over Totaldue, and marks the query with NO_GROUPING.
     */
    private static SelectQuery aggregates(Criteria where, String... functions) {
        FieldList<Field> fields = new FieldList<>();
        for (String function : functions) {
            fields.add(new ExpressionField(function, function.toLowerCase(), function.equals("COUNT") ? new StarExpression() : col("Totaldue")));
        }
        SelectQuery query = new SelectQuery("Customer", fields, where, list(), -1);
        query.getGroupings().add(ReportHandler.NO_GROUPING);
        return query;
    }

    private static RewriteResult rewrite(Statement statement) throws Exception {
        RewriteContext context = new RewriteContext(statement);
        GroupingAggregateRewriter rewriter = new GroupingAggregateRewriter(context);
        // Asserted in every case; rewrite is still called directly and still does its work.
        assertFalse(rewriter.isEnabled());
        return rewriter.rewrite(context, new RewriteOptions());
    }

    private static List<String> describe(FieldList<Field> fields) {
        List<String> out = new ArrayList<>();
        for (Field field : fields) {
            // Shows only the first child of an aggregate, so COUNT(*) is read from the star
            // expression's name and SUM(Totaldue) from the column's name.
            String arguments = field instanceof ExpressionField ? "(" + ((Field) ((ExpressionField) field).getChildren().get(0)).getName() + ")" : "";
            out.add(field.getName() + arguments + " AS " + field.getAlias());
        }
        return out;
    }

    @Test
    void generatedGroupingsOnlyBecomeAnAggregateOverTheQueryAsDerivedSource() throws Exception {
        SelectQuery query = aggregates(ACTIVE, "COUNT", "SUM", "MIN");
        AggregateQuery result = (AggregateQuery) rewrite(query);

        // Generated aliases are this prefix plus the aggregate's position, so COUNT, SUM and MIN
        // become HPC0, HPC1 and HPC2.
        String g = "HPC";
        assertEquals(List.of(g + "0 AS " + g + "0", g + "1 AS " + g + "1", g + "2 AS " + g + "2"), describe(result.getFields()));
        Source outer = result.getSource();
        assertTrue(outer.isDerived());
        assertEquals("Customer", outer.getName());
        assertEquals("SageIntacct", outer.getSchema().getName());
        // The WHERE ends up as the outer query's where, with criteria left null, and as the inner
        // query's criteria.
        assertSame(ACTIVE, result.getWhere());
        assertNull(result.getCriteria());

        AggregateQuery totals = (AggregateQuery) outer.getQuery();
        // The middle level folds the partial results: COUNT and SUM both become SUM over their
        // alias, while MIN stays MIN.
        assertEquals(List.of("SUM(" + g + "0) AS " + g + "0", "SUM(" + g + "1) AS " + g + "1", "MIN(" + g + "2) AS " + g + "2"),
                describe(totals.getSelectList()));
        AggregateQuery inner = (AggregateQuery) totals.getSource().getQuery();
        assertEquals(List.of("COUNT(*) AS " + g + "0", "SUM(Totaldue) AS " + g + "1", "MIN(Totaldue) AS " + g + "2"),
                describe(inner.getSelectList()));
        // Mode None and a source that is not derived mean the inner level reads the table
        // directly.
        assertEquals(AggregateQuery.Mode.None, inner.getMode());
        assertSame(ACTIVE, inner.getCriteria());
        assertFalse(inner.getSource().isDerived());
    }

    @Test
    void withoutWhereTheFirstAggregateIsTheAnswer() throws Exception {
        // Without a WHERE one level drops out: the returned query already holds the combining SUM,
        // and the query beneath it reads the table directly.
        AggregateQuery result = (AggregateQuery) rewrite(aggregates(null, "COUNT"));
        assertEquals("SUM", result.getSelectList().get(0).getName());
        assertFalse(((AggregateQuery) result.getSource().getQuery()).getSource().isDerived());
    }

    @Test
    void twoTablesADerivedSourceOrAnUnsplittableAggregateAreNotRewritten() throws Exception {
        SelectQuery joined = aggregates(ACTIVE, "COUNT");
        // A second source, a derived source, AVG, or an AggregateQuery already in Immediate mode
        // each make rewrite return null.
        joined.getSourceList().add(new Source("Vendor", "SageIntacct"));
        assertNull(rewrite(joined));
        SelectQuery derived = aggregates(ACTIVE, "COUNT");
        derived.getSourceList().set(0, new Source(aggregates(null, "COUNT"), "Customer", "SageIntacct"));
        assertNull(rewrite(derived));
        assertNull(rewrite(aggregates(ACTIVE, "AVG")));
        assertNull(rewrite(new AggregateQuery(aggregates(ACTIVE, "COUNT"), false, AggregateQuery.Mode.Immediate)));
    }

    @Test
    void realGroupingsGetTheBaseRewrite() throws Exception {
        // Grouping by a real column takes the base rewrite, which gives an Immediate aggregate
        // with the same field list.
        SelectQuery grouped = new SelectQuery("Customer", list(col("Status"), new ExpressionField("COUNT", "n", new StarExpression())),
                null, list(), -1);
        grouped.getGroupings().add(col("Status"));
        AggregateQuery result = (AggregateQuery) rewrite(grouped);
        assertEquals(AggregateQuery.Mode.Immediate, result.getMode());
        assertEquals(describe(grouped.getFields()), describe(result.getFields()));

        // A query with no aggregates is not rewritten.
        SelectQuery ungrouped = new SelectQuery("Customer", list(col("Name")), null, list(), -1);
        assertNull(rewrite(ungrouped));
        // Selecting a column outside the grouping also stops the rewrite.
        grouped.getFields().add(col("Name"));
        assertNull(rewrite(grouped));
    }
}
