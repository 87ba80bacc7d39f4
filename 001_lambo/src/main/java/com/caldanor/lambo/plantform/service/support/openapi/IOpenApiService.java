/*
 * Service contract that looks up an application's secret information from a parameter map.
 */
package com.caldanor.lambo.plantform.service.support.openapi;

import java.util.Map;

public interface IOpenApiService {
	
	public abstract Map queryAppSecretInfo(Map selectMap);

}
