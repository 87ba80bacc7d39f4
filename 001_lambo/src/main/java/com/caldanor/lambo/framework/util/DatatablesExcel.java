/*
 * Builds an in-memory .xls workbook from a dataTables export. Row 0 holds the title, row 1 holds
 * the column titles from thead, and each tbody map becomes one row from row 2 on, with columns in
 * thead order.
 */
package com.caldanor.lambo.framework.util;

import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把dataTables的表格数据导出为excel
 */
public class DatatablesExcel {

	/**
	 * @param exportMap title：标题；thead：表头JSONArray（title为列名，data为数据键）；tbody：数据行List&lt;Map&gt;
	 */
	public static HSSFWorkbook creatExcel(Map exportMap) {
		JSONArray thead = (JSONArray) exportMap.get("thead");
		List tbody = (List) exportMap.get("tbody");
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		sheet.createRow(0).createCell(0).setCellValue((String) exportMap.get("title"));
		HSSFRow headRow = sheet.createRow(1);
		for (int i = 0; i < thead.length(); i++) {
			headRow.createCell(i).setCellValue(thead.getJSONObject(i).optString("title"));
		}
		for (int r = 0; r < tbody.size(); r++) {
			Map rowMap = (Map) tbody.get(r);
			HSSFRow row = sheet.createRow(r + 2);
			for (int i = 0; i < thead.length(); i++) {
				JSONObject column = thead.getJSONObject(i);
				// Each column's data key picks the value from the row map; getString throws if a
				// column has no data key, while a missing title only leaves an empty header.
				Object value = rowMap.get(column.getString("data"));
				// Null becomes an empty cell; every other value is written as text, so numbers
				// arrive as strings.
				row.createCell(i).setCellValue(value == null ? "" : String.valueOf(value));
			}
		}
		return workbook;
	}
}
