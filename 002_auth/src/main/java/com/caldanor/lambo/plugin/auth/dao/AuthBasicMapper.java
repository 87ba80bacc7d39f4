/*
 * Fetches one user's record by id as a column-keyed map.
 */
package com.caldanor.lambo.plugin.auth.dao;

import java.util.Map;

public interface AuthBasicMapper {

	public Map findUserByUserId(String userId);

}
