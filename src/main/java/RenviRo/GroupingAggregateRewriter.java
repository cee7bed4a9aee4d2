/*
 * Rewrites a single-table query whose grouping clauses are all the ReportHandler.NO_GROUPING
 * marker into an AggregateQuery that reads the original query as a derived source. rewrite screens
 * the statement and hands any other case to the base rewriter. It then calls buildAggregateQuery
 * once with aggregation and, when the query has criteria or joins, a second time to wrap that
 * result without aggregating. Finally it keeps only the fields whose alias begins with HPC and a
 * digit.
 */
package RenviRo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * GroupingAggregateRewriter is a <link>BaseRewriter</link> subclass which
 * rewrites queries carrying only generated groupings into aggregate queries.
 */
class GroupingAggregateRewriter extends BaseRewriter
{
	/**
	 * Maps each aggregate function in the inner query to the one applied over its results in the
	 * outer query; COUNT becomes SUM because the inner query's counts must be added up.
	 */
	private static Hashtable<String, String> aggregateRewriteMap = new Hashtable<String, String>();

	static
	{
		aggregateRewriteMap.put("COUNT", "SUM");
		aggregateRewriteMap.put("SUM", "SUM");
		aggregateRewriteMap.put("MIN", "MIN");
		aggregateRewriteMap.put("MAX", "MAX");
	}

	/**
	 * Initializes a new instance of the GroupingAggregateRewriter class.
	 * 
	 * @param context
	 *            the context supported by this query rewriter
	 */
	public GroupingAggregateRewriter(RewriteContext context)
	{
		super(context);
	}

	/**
	 * Gets a value indicating whether or not this query rewriter is enabled.
	 * 
	 * @return true if this query rewriter is enabled and should be used;
	 *         otherwise, false if the query rewriter should not be used.
	 */
	@Override
	public boolean isEnabled()
	{
		return false;
	}

	/**
	 * Builds an aggregate query that reads from the specified query as a
	 * derived source.
	 * 
	 * @param context
	 *            the context supported by this query rewriter
	 * @param query
	 *            the query to wrap
	 * @param aggregate
	 *            true if expressions are to be rewritten in aggregate; otherwise
	 *            false if the expressions are to be excluded in the aggregate
	 * @param deferInner
	 *            true if the inner query is not evaluated immediately
	 * @return the aggregate query, or null if the fields could not be rewritten
	 */
	private static AggregateQuery buildAggregateQuery(RewriteContext context, Query query,
			boolean aggregate, boolean deferInner) throws Exception
	{
		Criteria criteria = query.getCriteria();
		// Both queries start as copies of the same query. The inner one loses its filters and
		// becomes the source. The outer one's criteria are cleared here and brought back in
		// rewritten form at the end, from the copy saved above.
		AggregateQuery aggregatedQuery = new AggregateQuery(query, false, AggregateQuery.Mode.Immediate);
		AggregateQuery innerSelect = new AggregateQuery(query, false,
				deferInner ? AggregateQuery.Mode.None : AggregateQuery.Mode.Immediate);

		innerSelect.setWhere(null);
		innerSelect.setHaving(null);
		innerSelect.setOuterCriteria(null);
		aggregatedQuery.setCriteria(null);
		aggregatedQuery.setOuterCriteria(null);

		// the outer query reads from the inner query under the original name and schema
		String objectName = query.getTableName();
		String schemaName = query.getSchema().getName();

		// add the derived table source to the outer query
		Source source = new Source(innerSelect, objectName, schemaName);
		aggregatedQuery.setSource(source);

		// calculate the merged aggregate query select list
		FieldList outerSelectList, groupingList = innerSelect.getGroupings();
		aggregatedQuery.setSelectList(outerSelectList = new FieldList());
		FieldList innerSelectList = new FieldList();
		innerSelect.setSelectList(innerSelectList);

		// Field rewriting fills both new select lists. If it fails, the whole rewrite is dropped
		// with null before joins or criteria are touched.
		if (!rewriteAggregateFields(context, groupingList, source, outerSelectList,
				innerSelectList, aggregate ? aggregateRewriteMap : null,
				aggregatedQuery.getFields()))
		{
			return null;
		}

		// rewrite the joins for the aggregate query
		aggregatedQuery.setJoins(
				JoinRewriter.rewrite(context, innerSelect.getJoins(), source,
						outerSelectList, innerSelectList,
						aggregate ? aggregateRewriteMap : null, aggregatedQuery.getFields()));

		if (aggregate)
		{
			FieldList inner = innerSelect.getExpressions();
			FieldList outer = new FieldList();
			// Each plain field among the inner expressions must reach the outer query by its
			// alias. If no inner selected field has that alias, the field is added to the inner
			// list, unless the inner list already selects *, and the outer side gets a
			// ColumnExpression naming the alias. Fields already selected, and expressions that are
			// not fields, pass through unchanged.
			for (Expression expression : (FieldList<Expression>) inner)
			{
				if (!(expression instanceof Field))
				{
					outer.add(expression);
				}
				else
				{
					boolean included = false;
					boolean starIncluded = false;
					Field field = (Field) expression;
					for (Field selected : (FieldList<Field>) innerSelectList)
					{
						if (!included && Names.matches(selected.getAlias(), field.getName()))
						{
							included = true;
						}
						if (!starIncluded && Names.matches(selected.getName(), "*"))
						{
							starIncluded = true;
						}
					}
					if (!included)
					{
						if (!starIncluded)
						{
							innerSelectList.add(field.clone());
						}
						outer.add(new ColumnExpression(field.getAlias()));
					}
					else
					{
						outer.add(field);
					}
				}
			}
			aggregatedQuery.setFieldList(outer, innerSelect.isDistinct());
		}
		else
		{
			// Without aggregation the outer query selects no expressions of its own.
			aggregatedQuery.setFieldList(new FieldList<Expression>(), false);
		}

		if (criteria == null)
			return aggregatedQuery;

		// rewrite the criteria for the aggregate query
		criteria = CriteriaRewriter.rewrite(context, criteria, source, outerSelectList,
				innerSelectList, aggregate ? aggregateRewriteMap : null,
				aggregatedQuery.getFields());
		if (!aggregate)
		{
			aggregatedQuery.setCriteria(criteria);
		}
		else
		{
			aggregatedQuery.setOuterCriteria(criteria);
		}

		return aggregatedQuery;
	}

	/**
	 * Rewrites the specified Statement as necessary to conform to the rewriter
	 * rules.
	 * 
	 * @param context
	 *            the context supported by this query rewriter
	 * @param options
	 *            the rewriter options to be applied to the rewritten request
	 * @return the result of the rewrite operation, or null if the statement is
	 *         not rewritten
	 */
	@Override
	protected RewriteResult rewrite(RewriteContext context, RewriteOptions options) throws Exception
	{
		Statement statement = context.getStatement();

		// only handle Query statements to optimize grouping
		if (!(statement instanceof Query))
			return null;

		// avoid processing the same query for grouping twice
		if (statement instanceof AggregateQuery)
			return null;

		// check if there are any explicit groupings in the request
		List groupingClauses = context.getClauses(ClauseType.Grouping);
		// An absent or empty clause list counts as having no explicit grouping.
		if (groupingClauses == null || groupingClauses.size() == 0)
		{
			// use base heuristics to grouping determination
			return super.rewrite(context, options);
		}
		else
		{
			boolean generatedOnly = true;
			Iterator groupings = groupingClauses.iterator();
			while (groupings.hasNext())
			{
				// check if there are any real groupings present
				Object grouping = groupings.next();
				// The comparison is by identity, so only the NO_GROUPING instance itself counts as
				// a generated grouping.
				if (grouping != ReportHandler.NO_GROUPING)
				{
					generatedOnly = false;
					break;
				}
			}
			if (generatedOnly == false)
			{
				// use base heuristics to grouping determination
				return super.rewrite(context, options);
			}
			else
			{
				// there are only generated groupings so remove the clauses
				FieldList sourceList = ((Query) statement).getSourceList();
				Source source = (sourceList.size() > 0) ? (Source) sourceList.get(0) : null;

				// check if there is only one table used in the query
				if (sourceList.size() > 1
						|| (source == null || (source != null && source.isDerived())))
				{
					return null;
				}
				else
				{
					// build an aggregate inner query for grouping optimization
					AggregateQuery aggregatedQuery = buildAggregateQuery(context, (Query) statement,
							true, true);
					if (aggregatedQuery == null)
					{
						return null;
					}

					// Criteria and joins in the original query need a second layer that does not
					// aggregate; its inner query is evaluated at once, unlike the deferred inner
					// query of the first call.
					if (((Query) statement).getCriteria() != null
							|| ((Query) statement).getJoins().size() > 0)
					{
						aggregatedQuery = buildAggregateQuery(context, aggregatedQuery, false,
								false);
						if (aggregatedQuery == null)
						{
							return null;
						}
					}

					// remove any fields that aren't groupings
					FieldList groupingList = new FieldList();
					for (Field field : aggregatedQuery.getFields())
					{
						// An alias is kept only when the whole alias matches HPC followed by a
						// digit, so HPC0 and HPC12_x stay, while HPCX or a null alias is dropped.
						if (field.getAlias() != null
								&& field.getAlias().matches("HPC[0123456789].*"))
						{
							groupingList.add(field);
						}
					}
					// The field list is refilled in place rather than replaced, so the query keeps
					// its own list object.
					aggregatedQuery.getFields().clear();
					aggregatedQuery.getFields().addAll(groupingList);

					return aggregatedQuery;
				}
			}
		}
	}
}
