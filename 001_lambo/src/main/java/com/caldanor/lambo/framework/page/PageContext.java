/*
 * Holds one PageContext per thread, created lazily by getContext and dropped by removeContext.
 * PaginationInterceptor reads the filter SQL, its parameters, the sort SQL, the start row and the
 * page size from it, and writes the total row count back. It pages only while both flags are true.
 */
package com.caldanor.lambo.framework.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 按线程保持的分页状态
 */
public class PageContext {

	/**
	 * A value stays on its thread until removeContext is called, so on a reused thread getContext
	 * returns the same object with its old fields.
	 */
	private static ThreadLocal<PageContext> context = new ThreadLocal<PageContext>();

	private String sqlWhere;
	/**
	 * Never replaced; callers fill the live list returned by getSqlWhereParams, and its order must
	 * match the placeholders in sqlWhere, because the interceptor binds the values in list order.
	 */
	private List<Object> sqlWhereParams = new ArrayList<Object>();
	private String sortWhere;
	private int pageStartRow;
	private int pageSize;
	private boolean paginationController;
	private boolean paginationService;
	/**
	 * Set by PaginationInterceptor from its COUNT query before the page query is prepared.
	 */
	private int totalRows;

	public static PageContext getContext() {
		PageContext pageContext = context.get();
		if (pageContext == null) {
			pageContext = new PageContext();
			context.set(pageContext);
		}
		return pageContext;
	}

	public static void removeContext() {
		context.remove();
	}

	public String getSqlWhere() {
		return sqlWhere;
	}

	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public List<Object> getSqlWhereParams() {
		return sqlWhereParams;
	}

	public String getSortWhere() {
		return sortWhere;
	}

	public void setSortWhere(String sortWhere) {
		this.sortWhere = sortWhere;
	}

	public int getPageStartRow() {
		return pageStartRow;
	}

	public void setPageStartRow(int pageStartRow) {
		this.pageStartRow = pageStartRow;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isPaginationController() {
		return paginationController;
	}

	public void setPaginationController(boolean paginationController) {
		this.paginationController = paginationController;
	}

	public boolean isPaginationService() {
		return paginationService;
	}

	public void setPaginationService(boolean paginationService) {
		this.paginationService = paginationService;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
}
