/*
 * Serves as the base for database-specific rewriting of a query into one page of rows.
 */
package com.caldanor.lambo.framework.page;

/**
 * 数据库分页方言
 */
public abstract class Dialect {

	public abstract String getLimitString(String sql, int offset, int limit);
}
