/*
 * Gives each SQL dialect defaults that subclasses override: values pass through convertValue
 * unchanged, and schemas, catalogs and sequences count as supported. Out-of-range values raise
 * errors until setNullOnOutOfRange(true) is called. toSql renders a query, and getFormatter wraps
 * identifiers with the subclass's quote format.
 */
package RenviRo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A SQL dialect: its driver, how it quotes identifiers, what it supports, how values are converted
 * for it, and the SQL text of a query. Rendering fills the dialect's options with the values of the
 * query's ? parameters, in order.
 */
public abstract class BaseDialect {
    private boolean nullOnOutOfRange = false;
    private final List<Object> options = new ArrayList<>();

    public abstract String getDriverClassName();

    /** A String.format pattern with one %s for the identifier. */
    public abstract String getQuoteFormat();

    /** A new, unconfigured dialect of the same kind. */
    protected abstract BaseDialect newDialect();

    /**
     * Returns the value unchanged whatever the jdbcType; a dialect overrides this to convert.
     */
    public Object convertValue(Object value, int jdbcType) throws SQLException {
        return value;
    }

    public boolean supportsSchemas() {
        return true;
    }

    public boolean supportsCatalogs() {
        return true;
    }

    public boolean supportsSequences() {
        return true;
    }

    public abstract String toSql(QueryInfo query) throws Exception;

    /** Whether a value out of the dialect's range becomes null rather than an error. */
    public boolean isNullOnOutOfRange() {
        return nullOnOutOfRange;
    }

    public void setNullOnOutOfRange(boolean nullOnOutOfRange) {
        this.nullOnOutOfRange = nullOnOutOfRange;
    }

    /** Quotes an identifier with the quote format. */
    protected Function<String, String> getFormatter() {
        // With a quote format of [%s], the name Customer becomes [Customer].
        return name -> String.format(getQuoteFormat(), name);
    }

    /** The render options: the values of the last rendered query's parameters, in order. */
    protected List<Object> getOptions() {
        // The list itself is returned, not a copy, so changes made through it are what later calls
        // see.
        return options;
    }
}
