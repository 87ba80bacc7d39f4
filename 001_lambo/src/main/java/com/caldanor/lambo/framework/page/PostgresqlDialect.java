/*
 * Builds PostgreSQL paging SQL by delegating to PostgresqlPageHelper.
 */
package com.caldanor.lambo.framework.page;

public class PostgresqlDialect extends Dialect {
	@Override
	public String getLimitString(String sql, int offset, int limit) {
		return PostgresqlPageHelper.getLimitString(sql, offset, limit);
	}
}
