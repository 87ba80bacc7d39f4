package com.caldanor.lambo.framework.page;

public class PostgresqlPageHelper {
	public static String getLimitString(String querySelect, int offset, int limit) {
		querySelect = getLineSql(querySelect);
		String sql = querySelect + " LIMIT " + limit + " OFFSET " + offset;
		return sql;
	}
	
	private static String getLineSql(String str) {
		return str.replaceAll("[\r\n]", " ").replaceAll("\\s{2,}", " ");
	
	}
}
