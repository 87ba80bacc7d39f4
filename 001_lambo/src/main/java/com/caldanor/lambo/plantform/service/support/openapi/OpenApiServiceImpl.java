/*
 * Queries an application's secret info through the mapper and returns only the first row.
 */
package com.caldanor.lambo.plantform.service.support.openapi;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("openApiService")
public class OpenApiServiceImpl implements IOpenApiService {

	@Autowired
	private OpenApiMapper openApiMapper;

	/**
	 * 应用的密钥信息，查不到时为null
	 */
	@Override
	public Map queryAppSecretInfo(Map selectMap) {
		List list = openApiMapper.queryAppSecretInfo(selectMap);
		// Both a null and an empty result come back to the caller as null.
		return list == null || list.isEmpty() ? null : (Map) list.get(0);
	}
}
