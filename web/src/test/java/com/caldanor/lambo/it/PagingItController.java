/*
 * Serves /it/paging as a JSON map holding one page of the rows QUERY matches under "datas", and
 * the full count of those rows under "unpaged". The page comes from getListBySqlWithPagination
 * under the @PaginationController annotation, while the same query run through getListBySql gives
 * the total.
 */
package com.caldanor.lambo.it;

import com.caldanor.lambo.framework.aspect.annotation.PaginationController;
import com.caldanor.lambo.plantform.service.commonhelp.ICommonHelpService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * What an application would write: a DataTables page of a query.
 */
@Controller
public class PagingItController {
	/**
	 * Matches only user ids that start with pg, so a test can seed its own rows and count them
	 * without picking up other users.
	 */
	static final String QUERY = "SELECT USERID, USERNAME FROM LAMBO_USER WHERE USERID LIKE 'pg%'";

	@Autowired
	private ICommonHelpService commonHelpService;

	@ResponseBody
	@RequestMapping("/it/paging")
	@PaginationController
	public Map<String, Object> page(HttpServletRequest req, HttpServletResponse rep) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("datas", commonHelpService.getListBySqlWithPagination(QUERY));
		// Runs the same query again without paging and keeps only its size, so one response
		// carries both the page and the total to compare it with.
		result.put("unpaged", commonHelpService.getListBySql(QUERY).size());
		return result;
	}
}
