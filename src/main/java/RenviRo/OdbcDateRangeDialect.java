/*
 * Dialect settings for the JDBC-ODBC bridge driver: bracket-quoted identifiers, catalogs without
 * schemas or sequences, and SQL rendered by SqlRenderer. Timestamps before the year 1753 are
 * either turned into null or rejected, as isNullOnOutOfRange chooses.
 */
package RenviRo;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

class OdbcDateRangeDialect extends BaseDialect
{
	@Override
	public String getDriverClassName()
	{
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

	@Override
	public String getQuoteFormat()
	{
		return "[%s]";
	}

	@Override
	protected BaseDialect newDialect()
	{
		return new OdbcDateRangeDialect();
	}

	@Override
	public Object convertValue(Object value, int jdbcType) throws SQLException
	{
		if (value instanceof Timestamp)
		{
			// The year is read in the default time zone, which Calendar.getInstance uses. Only
			// Timestamp values are checked and everything else passes through unchanged. Example:
			// a timestamp in 1700 becomes null or raises ValueRangeException.
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTimeInMillis(((Timestamp) value).getTime());
			if (cal.get(Calendar.YEAR) < 1753)
			{
				if (isNullOnOutOfRange())
				{
					value = null;
				}
				else
				{
					throw new ValueRangeException(
							StringUtils.format("Value [{0}] does not fall within the expected range,",
									new Object[]{value.toString()}));
				}
			}
		}
		return value;
	}

	@Override
	public boolean supportsSchemas()
	{
		return false;
	}

	@Override
	public boolean supportsCatalogs()
	{
		return true;
	}

	@Override
	public boolean supportsSequences()
	{
		return false;
	}

	/**
	 * Translates the specified query into SQL
	 * 
	 * @param query
	 *            the query
	 * @return the SQL representation of the query
	 * @throws Exception
	 */
	@Override
	public String toSql(QueryInfo query) throws Exception
	{
		return SqlRenderer.render(query, getFormatter(), getOptions());
	}
}
