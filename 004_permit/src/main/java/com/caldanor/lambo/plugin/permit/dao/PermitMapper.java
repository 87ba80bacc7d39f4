/*
 * Declares three lookups, one keyed by a string, two taking parameter maps, returning untyped
 * collections.
 */
package com.caldanor.lambo.plugin.permit.dao;

import java.util.List;
import java.util.Map;

public interface PermitMapper {
    Map getSysConfig(String configKey);
    List getAppInfo(Map map);
    List getResourceJson(Map map);
}
