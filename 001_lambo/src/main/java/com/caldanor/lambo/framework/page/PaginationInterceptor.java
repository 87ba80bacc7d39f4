/*
 * MyBatis plugin on StatementHandler.prepare. When both PageContext flags are set for the thread,
 * it wraps the bound SQL in a subselect and appends the context's filter, adding the filter's
 * parameters after the original ones. It then counts the filtered rows on the same connection to
 * set totalRows. Finally it appends the sort and has the dialect chosen in setProperties add the
 * limit before prepare proceeds. In every other case the statement is prepared unchanged.
 */
package com.caldanor.lambo.framework.page;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;

/**
 * 在@PaginationController请求中执行@PaginationService方法时，给查询加上过滤、排序，统计总数并分页
 */
@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }) })
public class PaginationInterceptor implements Interceptor {

	private Dialect dialect;

	public Object intercept(Invocation invocation) throws Throwable {
		PageContext context = PageContext.getContext();
		if (!context.isPaginationController() || !context.isPaginationService()) {
			return invocation.proceed();
		}
		StatementHandler handler = (StatementHandler) invocation.getTarget();
		MetaObject meta = SystemMetaObject.forObject(handler);
		// sqlWhere is appended as is, so it must begin with a connective. For example, "SELECT a
		// FROM t" plus " AND b=?" gives "SELECT * FROM (SELECT a FROM t) lambo_page WHERE 1=1 AND
		// b=?".
		StringBuilder sql = new StringBuilder("SELECT * FROM (").append(handler.getBoundSql().getSql()).append(") lambo_page WHERE 1=1");
		if (context.getSqlWhere() != null) {
			sql.append(context.getSqlWhere());
		}
		// 过滤条件的参数排在原查询的参数之后
		BoundSql boundSql = handler.getBoundSql();
		List<ParameterMapping> mappings = new ArrayList<ParameterMapping>(boundSql.getParameterMappings());
		Configuration configuration = (Configuration) meta.getValue("delegate.configuration");
		for (int i = 0; i < context.getSqlWhereParams().size(); i++) {
			boundSql.setAdditionalParameter("_lambo_where_" + i, context.getSqlWhereParams().get(i));
			// Each filter value is bound as an additional parameter named _lambo_where_0,
			// _lambo_where_1 and so on, and its mapping is declared with String type.
			mappings.add(new ParameterMapping.Builder(configuration, "_lambo_where_" + i, String.class).build());
		}
		// The extended mapping list must be set before the count below, since setParameters binds
		// ps from this BoundSql's mappings.
		meta.setValue("delegate.boundSql.parameterMappings", mappings);
		Connection connection = (Connection) invocation.getArgs()[0];
		// The count wraps the filtered SQL before the sort is appended, so it counts every
		// matching row, not one page.
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(1) FROM (" + sql + ") lambo_count")) {
			handler.getParameterHandler().setParameters(ps);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT returns exactly one row, so next is not checked.
				rs.next();
				context.setTotalRows(rs.getInt(1));
			}
		}
		if (context.getSortWhere() != null) {
			sql.append(context.getSortWhere());
		}
		// Replacing the bound SQL makes the prepare call that follows build the paged statement
		// instead of the original.
		meta.setValue("delegate.boundSql.sql", dialect.getLimitString(sql.toString(), context.getPageStartRow(), context.getPageSize()));
		return invocation.proceed();
	}

	public void setProperties(Properties properties) {
		try {
			// The dialect property names a class with a no-argument constructor; a missing,
			// unknown or wrong class fails at configuration with IllegalArgumentException.
			dialect = (Dialect) Class.forName(properties.getProperty("dialect")).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("分页方言配置错误", e);
		}
	}
}
