/*
 * Names of the request parameters that the paging advice reads from DataTables-style requests,
 * plus the _excel flag that asks for an Excel export.
 */
package com.caldanor.lambo.framework.aspect;

public class Constants {

	/** 判断datatables使用是否是excel请求
	 */
	public static final String excel = "_excel";

	public static final String start = "start";
	public static final String length = "length";
	public static final String orderColumn = "order[0][column]";
	public static final String orderDir = "order[0][dir]";

}
