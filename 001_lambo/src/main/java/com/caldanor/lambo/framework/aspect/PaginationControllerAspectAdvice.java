/*
 * Handles server-side paging for controller methods marked @PaginationController. Parameters sent
 * by a DataTables-style table (start, length, order and per-column settings) are read from the
 * request argument and stored in the thread's PageContext as a WHERE fragment with bound search
 * values, an ORDER BY clause, a start row and a page size, and the context is cleared once the
 * controller returns. The controller must return a Map; the advice then either adds recordsTotal
 * and recordsFiltered to it or, when the _excel parameter asks for it, writes the rows as an XLS
 * attachment and returns null.
 */
package com.caldanor.lambo.framework.aspect;

import com.caldanor.lambo.framework.aspect.annotation.PaginationController;
import com.caldanor.lambo.framework.page.PageContext;
import com.caldanor.lambo.framework.util.DatatablesExcel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class PaginationControllerAspectAdvice {

	@Around("com.caldanor.lambo.framework.aspect.pointcut.SystemArchitecture.globalControllerLayer()" + "&& @annotation(paginationController)")
	public Object paginationController(ProceedingJoinPoint jp, PaginationController paginationController) throws Throwable {
		Log log = LogFactory.getLog(jp.getTarget().getClass());
		PageContext context = PageContext.getContext();
		Object[] args = jp.getArgs();

		if (args.length == 0) {
			throw new RuntimeException("分页方法的传入参数错误");
		}

		HttpServletRequest req = null;
		HttpServletResponse rep = null;

		// The last request and the last response among the arguments are the ones used.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof HttpServletRequest) {
				req = (HttpServletRequest) args[i];
			}
			
			if (args[i] instanceof HttpServletResponse) {
				rep = (HttpServletResponse) args[i];
			}
		}

		if (req == null) {
			throw new RuntimeException("分页方法的传入参数错误");
		}

		// 从request中提取出参数
		String start = req.getParameter(Constants.start);
		String length = req.getParameter(Constants.length);
		String iSortCol = req.getParameter(Constants.orderColumn);
		String sSortDir = req.getParameter(Constants.orderDir);
		String searchStr = req.getParameter("search[value]");

		if (searchStr != null && !searchStr.equals("")) {// 搜索范围
			int n = 0;// 字段count

			List columnArr = new ArrayList();// 存列数组

			// Columns are read as columns[0], columns[1] and so on up to the first index with no
			// data parameter, so a gap in the numbering ends the list.
			while (true) {
				String data = req.getParameter("columns[" + n + "][data]");
				if (data != null) {// 列还有
					String name = req.getParameter("columns[" + n + "][name]");
					String searchable = req.getParameter("columns[" + n + "][searchable]");
					String orderable = req.getParameter("columns[" + n + "][orderable]");

					Map tempMap = new HashMap();
					tempMap.put("data", data);
					tempMap.put("name", name);
					tempMap.put("searchable", searchable);
					tempMap.put("orderable", orderable);

					columnArr.add(tempMap);

					n++;
				} else {
					break;
				}
			}

			// 搜索值作为SQL参数传入，防止SQL注入
			String safeSearch = "%" + searchStr + "%";

			// Wrapping in % makes LIKE match the text anywhere in the column: abc becomes %abc%.
			StringBuffer wh = new StringBuffer();
			wh.append(" AND (");

			for (int i = 0; i < columnArr.size(); i++) {
				Map columnMap = (Map) columnArr.get(i);
				String data = (String) columnMap.get("data");
				String name = (String) columnMap.get("name");
				String searchAble = (String) columnMap.get("searchable");

				// An empty name falls back to the data key; a null name stays null and then fails
				// isSafeColumn.
				String columnName = "".equals(name) ? data : name;

				// Non-searchable or unsafe columns become 1=2 so the OR list keeps one term per
				// column: columns name (searchable) and id (not) with search abc give " AND (name
				// LIKE ? OR 1=2)" and the single parameter "%abc%".
				if (searchAble.equals("true") && isSafeColumn(columnName)) {
					wh.append(columnName).append(" LIKE ?");
					context.getSqlWhereParams().add(safeSearch);
				} else {
					wh.append("1=2");
				}

				if (i != columnArr.size() - 1) {
					wh.append(" OR ");
				}

			}

			wh.append(")");

			context.setSqlWhere(wh.toString());
		}

		// The sort index selects that column's name, or its data key when the name is empty:
		// order[0][column]=2, order[0][dir]=DESC and columns[2][name]=t.created give " ORDER BY
		// t.created desc".
		String sortField = req.getParameter("columns[" + iSortCol + "][name]");
		if (sortField == null || sortField.equals("")) {
			sortField = req.getParameter("columns[" + iSortCol + "][data]");
		}
		if (sortField != null && !sortField.trim().equals("") && isSafeColumn(sortField.trim())) {// 排序
			// Any direction other than desc, case ignored, becomes asc, so the raw request value
			// never reaches the SQL.
			String sortDir = "desc".equalsIgnoreCase(sSortDir) ? "desc" : "asc";
			StringBuffer sw = new StringBuffer();
			sw.append(" ORDER BY ").append(sortField).append(" ").append(sortDir);
			context.setSortWhere(sw.toString());
		}

		// 将分页信息存到全局context
		context.setPageStartRow(Integer.parseInt(start));
		// start and length must be decimal integers; a missing or non-numeric one makes parseInt
		// throw before the controller runs.
		context.setPageSize(Integer.parseInt(length));
		context.setPaginationController(true);

		Object o = null;

		try {
			o = jp.proceed();
		} finally {
			context.setPaginationController(false);
			PageContext.removeContext();
		}

		if (o instanceof Map) {
			Map<String, Object> resultMap = (Map<String, Object>) o;
			
			String _excel = req.getParameter(Constants.excel);//是否导出excel
			// Only "1" or "true" trigger an export; any other non-empty value except "false" is
			// rejected below.
			if(_excel != null && !"".equals(_excel)
					&& !"false".equals(_excel)) {//导出excel
				
				if("1".equals(_excel) || "true".equals(_excel)) {
					if (rep != null) {
						String thead = req.getParameter("thead");
						if(thead == "" || thead == null || thead.length() <= 0) {
							if(log.isDebugEnabled()) {
								log.debug("表头数据有问题");
							}
						}else {
							/*导出标题*/
							String ttitle = req.getParameter("ttitle");
							
							// thead is a JSON array of objects whose data keys choose and order
							// the exported fields.
							JSONArray headArr = new JSONArray(thead);
							
							Map<String,Object> exportMap = new HashMap<String,Object>();
							exportMap.put("tbody",creatExportBodyList((List) resultMap.get("datas"),headArr));
							exportMap.put("thead", headArr);
							exportMap.put("title", ttitle);
							
							HSSFWorkbook hwb = DatatablesExcel.creatExcel(exportMap);
														
							String fileName = "";
					        
							ttitle = (("".equals(ttitle) || ttitle == null ) ? "表格数据" : ttitle);
					        // Browsers whose user agent has neither MSIE nor rv:11 get the title's
					        // UTF-8 bytes passed through as ISO-8859-1 characters; the others get
					        // a URL-encoded file name.
					        if (req.getHeader("user-agent").indexOf("MSIE") == -1 && req.getHeader("user-agent").indexOf("rv:11") == -1) {  
					            //非IE  
					        	fileName = new String((ttitle).getBytes("utf-8"), "iso-8859-1") + ".xls";
					        } else {  
					            //IE  
					        	fileName = URLEncoder.encode(ttitle, "utf-8") + ".xls";  
					        }
					        
							ServletOutputStream   servletoutputstream   =   rep.getOutputStream();  
							rep.setHeader("Content-disposition", "attachment; filename="+fileName);
					    	rep.setDateHeader("Expires", 0);  
					    	rep.setContentType("application/vnd.ms-excel;charset=utf-8"); 
							
							hwb.write(servletoutputstream);
							
							servletoutputstream.flush();
							servletoutputstream.close();
						}				        
						
						// The response is handled here, written or left empty when thead is
						// missing, so the controller's map is not returned.
						return null;
					} else {
						throw new RuntimeException("使用@PaginationController注解，的导出功能时未传HttpServletResponse rep参数");
					}
				}else {
					throw new RuntimeException("_excel参数传递有误");
				}				
			}
			
			// Both totals take the same getTotalRows value from the context object obtained at the
			// start of the call.
			resultMap.put("recordsTotal", context.getTotalRows());
			resultMap.put("recordsFiltered", context.getTotalRows());
		} else {
			throw new RuntimeException("Controller返回参数类型有误");
		}

		return o;
	}

	/**
	 * 列名只允许字母、数字、下划线和点，防止拼接SQL时注入
	 */
	private static boolean isSafeColumn(String column) {
		// At least one character is required: t.name passes, while "name desc" or "name;--" fails.
		return column != null && column.matches("[A-Za-z0-9_.]+");
	}
	
	/**
	 * 封装导出的数据
	 * @param resultList
	 * @param headArr
	 * @return
	 */
	private List creatExportBodyList(List resultList,JSONArray headArr) {		
		
		// For each row map, copies only the keys named by the header's data fields; a key missing
		// from the row is stored as null, and a JSONException drops that whole row.
		List bodyList = new ArrayList();
		
		int j = resultList.size();
		for(int i = 0;i < j;i++) {
			
			Map rMap = (Map)resultList.get(i);
			
			Map bodyMap = new HashMap();
			
			try {
				int n = headArr.length();
				
				for(int m = 0;m < n;m++) {
					JSONObject obj = headArr.getJSONObject(m);
					
					String key = obj.getString("data");
					
					bodyMap.put(key, rMap.get(key));
				}
				
				bodyList.add(bodyMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return bodyList;
	}
}
