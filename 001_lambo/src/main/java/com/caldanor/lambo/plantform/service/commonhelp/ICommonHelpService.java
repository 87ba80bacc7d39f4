/*
 * Service contract for running caller-supplied SQL, plain or paginated.
 */
package com.caldanor.lambo.plantform.service.commonhelp;

import java.util.List;

public interface ICommonHelpService {

	public List getListBySql(String sql);
	public List getListBySqlWithPagination(String sql);
}
