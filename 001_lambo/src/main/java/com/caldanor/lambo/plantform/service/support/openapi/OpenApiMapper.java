/*
 * Mapper contract that returns the rows of the app-secret lookup as a List.
 */
package com.caldanor.lambo.plantform.service.support.openapi;

import java.util.List;
import java.util.Map;

public interface OpenApiMapper {

	public abstract List queryAppSecretInfo(Map selectMap);

}
