/*
 * Appends PostgreSQL paging clauses to a query after folding it onto one line.
 */
package com.caldanor.lambo.framework.page;

public class PostgresqlPageHelper {
	public static String getLimitString(String querySelect, int offset, int limit) {
		querySelect = getLineSql(querySelect);
		// With offset 20 and limit 10, "SELECT *\r\n  FROM t" becomes "SELECT * FROM t LIMIT 10
		// OFFSET 20".
		return querySelect + " LIMIT " + limit + " OFFSET " + offset;
	}
	
	private static String getLineSql(String str) {
		// Each CR and LF becomes a space, then any run of two or more whitespace characters
		// collapses to one space, including runs inside quoted literals.
		return str.replaceAll("[\r\n]", " ").replaceAll("\\s{2,}", " ");
	
	}
}
