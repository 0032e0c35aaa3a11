/*
 * Pins the query text that Expression renders. Each comparison is wrapped in parentheses with its
 * value in single quotes, and a quote inside the value is escaped with a backslash. The LIKE forms
 * use '*' as the wildcard, and and/or wrap their operands in further parentheses.
 */
package com.aldalia.cms.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class ExpressionTest {

	@Test
	void comparisonsQuoteAndEscapeTheValue() {
		assertEquals("(a = 'x')", Expression.eq("a", "x").toString());
		assertEquals("(a > 'x')", Expression.gt("a", "x").toString());
		assertEquals("(a >= 'x')", Expression.gtEq("a", "x").toString());
		assertEquals("(a < 'x')", Expression.lt("a", "x").toString());
		assertEquals("(a <= 'x')", Expression.ltEq("a", "x").toString());
		assertEquals("(a <> 'x')", Expression.notEq("a", "x").toString());
		assertEquals("(Name = 'O\\'Brien')", Expression.eq("Name", "O'Brien").toString());
	}

	@Test
	void likeFormsPlaceTheWildcards() {
		assertEquals("(a LIKE '*x*')", Expression.like("a", "x").toString());
		assertEquals("(a LIKE 'x*')", Expression.startsWith("a", "x").toString());
		assertEquals("(a LIKE '*x')", Expression.endsWith("a", "x").toString());
	}

	@Test
	void inListsEveryValue() {
		assertEquals("(a IN ('x','y\\'s'))", Expression.in("a", new String[] { "x", "y's" }).toString());
		// An empty array still renders an IN, with empty parentheses.
		assertEquals("(a IN ())", Expression.in("a", new String[0]).toString());
	}

	@Test
	void betweenCoversWholeDays() {
		// A range from 15:30 on one day to 09:00 the next becomes the first day's local midnight
		// up to the midnight after the second day. Both endpoints' whole days fall inside, and the
		// bounds are written as epoch milliseconds.
		Calendar from = new GregorianCalendar(2024, Calendar.JANUARY, 1, 15, 30);
		Calendar to = new GregorianCalendar(2024, Calendar.JANUARY, 2, 9, 0);
		long start = new GregorianCalendar(2024, Calendar.JANUARY, 1).getTimeInMillis();
		long end = new GregorianCalendar(2024, Calendar.JANUARY, 3).getTimeInMillis();
		assertEquals("(d BETWEEN ('" + start + "','" + end + "'))",
				Expression.between("d", from.getTime(), to.getTime()).toString());
	}

	@Test
	void andOrKeepTheGrouping() {
		Expression a = Expression.eq("a", "1");
		Expression b = Expression.eq("b", "2");
		// a.or(b) is grouped first and then wrapped again by and, so grouping follows the order of
		// calls rather than giving AND priority over OR.
		assertEquals("(((a = '1') OR (b = '2')) AND (c = '3'))",
				a.or(b).and(Expression.eq("c", "3")).toString());
	}
}
