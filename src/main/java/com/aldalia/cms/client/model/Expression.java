package com.aldalia.cms.client.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * <p>
 * <code>Expression</code> is a simple expression builder. An expression is
 * composed of a series of expressions separated by an operator AND or OR. The
 * AND or OR operator depends on the chaining expression used such as and() and
 * or(). You use an expression to select items in a query.
 */
public class Expression implements Serializable {
	/**
	 * The query text is held in a single buffer that is never changed after construction, so each
	 * combinator returns a new Expression.
	 */
	private static final long serialVersionUID = 7654964934751802149L;
	private StringBuffer buffer = null;

	protected Expression(String x) {
		this.buffer = new StringBuffer(x);
	}

	/**
	 * Create an expression of the form attribute operator 'value'
	 *
	 * @return
	 */
	private static Expression create(String attribute, String operator, String value) {
		// The value is quoted and escaped, but the attribute and operator are inserted as given.
		StringBuffer b = new StringBuffer();
		b.append(attribute);
		b.append(" " + operator + " ");
		b.append("'" + escapeString(value) + "'");
		return new Expression(b.toString());
	}

	/**
	 * Creates an equality expression (attribute='value').
	 * 
	 * @return
	 */
	public static Expression eq(String attribute, String value) {
		return create(attribute, "=", value);
	}

	/**
	 * Escapes the value using JavaScript string escaping rules
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeString(String value) {
		// JavaScript escaping puts a backslash before a single quote, so a value such as O'Brien
		// cannot end the quoted literal early.
		return StringEscapeUtils.escapeJavaScript(value);
	}

	/**
	 * Creates a greater than expression (attribute>'value').
	 * 
	 * @return
	 */
	public static Expression gt(String attribute, String value) {
		return create(attribute, ">", value);
	}

	/**
	 * Creates a greater than or equal to expression (attribute>='value').
	 * 
	 * @return
	 */
	public static Expression gtEq(String attribute, String value) {
		return create(attribute, ">=", value);
	}

	/**
	 * Creates a less than expression (attribute<'value').
	 * 
	 * @return
	 */
	public static Expression lt(String attribute, String value) {
		return create(attribute, "<", value);
	}

	/**
	 * Creates a less than or equal to expression (attribute<='value').
	 * 
	 * @return
	 */
	public static Expression ltEq(String attribute, String value) {
		return create(attribute, "<=", value);
	}

	/**
	 * Creates a not equal to expression (attribute<>'value').
	 * 
	 * @return
	 */
	public static Expression notEq(String attribute, String value) {
		return create(attribute, "<>", value);
	}

	/**
	 * Creates a LIKE expression (attribute like '*value*')
	 * 
	 * @return
	 */
	public static Expression like(String attribute, String value) {
		// The wildcard is added before escaping, so a '*' already in value also acts as a
		// wildcard.
		return create(attribute, "LIKE", "*" + value + "*");
	}

	/**
	 * Creates a LIKE expression (attribute like 'value*')
	 * 
	 * @return
	 */
	public static Expression startsWith(String attribute, String value) {
		return create(attribute, "LIKE", value + "*");
	}

	/**
	 * Creates a LIKE expression (attribute like '*value')
	 * 
	 * @return
	 */
	public static Expression endsWith(String attribute, String value) {
		return create(attribute, "LIKE", "*" + value);
	}

	/**
	 * Creates an IN expression for a <code>String[]</code> of values.
	 *
	 * @param attribute
	 * @param values
	 * @return
	 */
	public static Expression in(String attribute, String[] values) {
		// An empty values array gives "attribute IN ()", and a null array throws
		// NullPointerException.
		StringBuffer b = new StringBuffer();
		b.append(attribute);
		b.append(" IN ");
		b.append("(");
		for (int i = 0; i < values.length; i++) {
			b.append("'" + escapeString(values[i]) + "'");
			if (i < (values.length - 1)) {
				b.append(",");
			}
		}
		b.append(")");
		return new Expression(b.toString());
	}

	/**
	 * Creates a BETWEEN expression (attribute BETWEEN ('from','to')) using the
	 * millisecond times of the dates
	 * 
	 * @return
	 */
	public static Expression between(String attribute, Date from, Date to) {
		// Both ends are truncated to midnight, so the time of day is ignored.
		from = DateUtils.truncate(from, Calendar.DATE);
		to = DateUtils.truncate(to, Calendar.DATE);

		// add one day to the TO date
		to = DateUtils.addDays(to, 1);

		// Millisecond values are compared as quoted strings. Because to is moved forward one day,
		// a range from Jan 1 to Jan 1 covers the whole of that day up to the next midnight.
		String s = attribute + " BETWEEN " + "('" + from.getTime() + "','" + to.getTime() + "')";

		return new Expression(s);
	}

	/**
	 * Each side is already wrapped in parentheses by toString, so a.or(b).and(c) gives "(((a) OR
	 * (b)) AND (c))" and the grouping is kept.
	 */
	public Expression or(Expression e) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.toString());
		buffer.append(" OR ");
		buffer.append(e.toString());
		return new Expression(buffer.toString());
	}

	public Expression and(Expression e) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.toString());
		buffer.append(" AND ");
		buffer.append(e.toString());
		return new Expression(buffer.toString());
	}
	
	@Override
	public String toString() {
		// An empty expression renders as "", which means joining it gives a dangling " OR " or "
		// AND ".
		if (buffer.length() > 0) {
			return "(" + buffer.toString() + ")";
		} else {
			return "";
		}

	}
}
