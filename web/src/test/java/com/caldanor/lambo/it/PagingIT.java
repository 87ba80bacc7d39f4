/*
 * Tests the DataTables paging of /it/paging on 25 LAMBO_USER rows pg01 to pg25, recreated before
 * each test. Each request passes start, length, columns, order and optional search parameters. The
 * JSON answer carries datas, recordsTotal, recordsFiltered and unpaged, and _excel=1 turns the
 * same page into an .xls download.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.plantform.service.commonhelp.ICommonHelpService;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * DataTables paging of a @PaginationController request, its search, order and Excel export.
 */
public class PagingIT extends InProcess {
	@Autowired
	private ICommonHelpService commonHelpService;

	@Before
	public void rows() {
		SqlClient.excuteDelete("DELETE FROM LAMBO_USER WHERE USERID LIKE 'pg%'");
		StringBuilder insert = new StringBuilder("INSERT INTO LAMBO_USER (USERID, USERNAME) VALUES ");
		for (int i = 1; i <= 25; i++) {
			// Worked example: i=1 gives ('pg01', 'name y') and i=25 gives 'z'-25 = 'a', so
			// ('pg25', 'name a'); name order runs opposite to id order.
			insert.append(i > 1 ? "," : "").append(String.format("('pg%02d', 'name %c')", i, (char) ('z' - i)));
		}
		SqlClient.excuteInsert(insert.toString());
	}

	/**
	 * Column 0, USERID, is searchable; column 1, USERNAME, is not.
	 */
	private static MockHttpServletRequestBuilder page(int start, int length, int orderColumn, String dir) {
		return get("/it/paging").param("start", "" + start).param("length", "" + length)
				.param("columns[0][data]", "USERID").param("columns[0][name]", "").param("columns[0][searchable]", "true")
				.param("columns[1][data]", "USERNAME").param("columns[1][name]", "").param("columns[1][searchable]", "false")
				.param("order[0][column]", "" + orderColumn).param("order[0][dir]", dir);
	}

	@Test
	public void pageOfTheOrderedQueryWithItsTotal() throws Exception {
		// start 10 and length 10 in ascending id order gives rows 11 to 20, beginning with pg11.
		JSONObject answer = json(page(10, 10, 0, "asc"));
		JSONArray datas = answer.getJSONArray("datas");
		assertEquals(10, datas.length());
		assertEquals("pg11", datas.getJSONObject(0).getString("USERID"));
		assertEquals(25, answer.getInt("recordsTotal"));
		assertEquals(25, answer.getInt("unpaged"));
		// Ordered by name, pg25 ("name a") comes first ascending and pg01 ("name y") comes first
		// descending.
		assertEquals("pg25", json(page(0, 5, 1, "asc")).getJSONArray("datas").getJSONObject(0).getString("USERID"));
		assertEquals("pg01", json(page(0, 5, 1, "desc")).getJSONArray("datas").getJSONObject(0).getString("USERID"));
	}

	@Test
	public void searchFiltersTheSearchableColumns() throws Exception {
		JSONObject answer = json(page(0, 10, 0, "asc").param("search[value]", "pg2"));
		// "pg2" is found in pg20 to pg25 but not in pg02, so 6 rows match.
		assertEquals(6, answer.getInt("recordsFiltered"));
		assertEquals("pg20", answer.getJSONArray("datas").getJSONObject(0).getString("USERID"));
		// "name" only occurs in USERNAME, which is not searchable, so nothing matches.
		assertEquals(0, json(page(0, 10, 0, "asc").param("search[value]", "name")).getInt("recordsFiltered"));
		// A quote in the search value gives no match instead of an error.
		assertEquals(0, json(page(0, 10, 0, "asc").param("search[value]", "pg2\\'")).getInt("recordsFiltered"));
	}

	@Test
	public void aFailedRequestLeavesNoFilterBehind() throws Exception {
		try {
			mvc.perform(page(0, 10, 0, "asc").param("search[value]", "pg2").param("_excel", "2"));
			throw new AssertionError("_excel=2 answered");
		} catch (Exception e) {
			// _excel参数传递有误
		}
		// After the failed request an unsearched one again counts all 25 rows, so the earlier
		// search did not carry over.
		assertEquals(25, json(page(0, 10, 0, "asc")).getInt("recordsFiltered"));
	}

	@Test
	public void excelOfThePage() throws Exception {
		// Descending ids with length 3 gives pg25, pg24 and pg23; with the title row and the
		// header row the sheet has 5 rows.
		byte[] xls = mvc.perform(page(0, 3, 0, "desc").header("user-agent", "Mozilla/5.0").param("_excel", "1").param("ttitle", "Users")
				.param("thead", "[{\"title\":\"Id\",\"data\":\"USERID\"},{\"title\":\"Name\",\"data\":\"USERNAME\"}]"))
				.andReturn().getResponse().getContentAsByteArray();
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals("Users", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Name", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("pg25", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("name a", sheet.getRow(2).getCell(1).getStringCellValue());
		assertEquals(5, sheet.getPhysicalNumberOfRows());
	}

	@Test
	public void paginationServiceOutsideAPagedRequestAnswersAll() {
		// Called outside a paged request, the service returns all 25 rows.
		assertEquals(25, commonHelpService.getListBySqlWithPagination(PagingItController.QUERY).size());
	}
}
