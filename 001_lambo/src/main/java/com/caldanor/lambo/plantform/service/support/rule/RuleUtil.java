/*
 * Read-only rule lookups over a reference to RuleCacheUtil's cache, taken on first use.
 * getRuleValueWithRefId tries the caller's organisation, then "00", treating blank strings as
 * missing. clearAllRuleCache reloads RuleCacheUtil and takes a fresh reference. None of these
 * methods is synchronized.
 */
package com.caldanor.lambo.plantform.service.support.rule;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述:基础规则服务。
 */
public class RuleUtil {
    private static Log log = LogFactory.getLog(RuleUtil.class);

    /**
     * Starts as an empty private map; after RuleCacheUtil has loaded it points to that class's
     * live map, so later changes there show here.
     */
    private static Map<String, Map<String, Map<String, String>>> ruleCache = new HashMap<String, Map<String, Map<String, String>>>();

    /**
     * 引用RuleCacheUtil中的规则缓存，未加载时为空map
     */
    private static void getAllBaseRuleCache() {
        ruleCache=RuleCacheUtil.getRuleCache();
        if(ruleCache==null){
        	ruleCache=new HashMap<String, Map<String, Map<String, String>>>();
        }
         
        
        log.debug("RuleUtil.getAllBaseRuleCache.");
    }

    /**
     * 通过规则标识取参考值为N的规则值，取不到，则为null。
     * 
     * @param ruleId
     * @param comId
     * @return
     */
    public static String getRuleValue(String ruleId, String comId) {

        return getRuleValueWithRefId(ruleId, comId, "N");
    }

    /**
     * 清除当前cacheMap 中的数据，并重新加载。
     */
    public static void clearAllRuleCache() {
        // When both point to the same map, clearing this reference also clears RuleCacheUtil's
        // map.
        ruleCache.clear();
        RuleCacheUtil.clearRuleCache();
        RuleCacheUtil.initRuleCache();
        log.debug("RuleUtil.clearAllRuleCache.");
        // If the reload failed, getRuleCache returns null and an empty map is kept, so the next
        // lookup fetches again.
        getAllBaseRuleCache();
    }

    /**
     * 取规则指定参考值的值，空串视为null
     * 
     * @param ruleId
     * @param comId
     * @param refId
     * @return
     */
    public static String getRuleValueWithRefId(String ruleId, String comId, String refId) {
        // An empty cache triggers one fetch of the reference but no load; if RuleCacheUtil has not
        // finished loading, an error is logged and null returned.
        if (ruleCache.size() == 0) {
            getAllBaseRuleCache();
            if (ruleCache.size() == 0) {
                log.error("未取到base的业务规则，或取缓存时出错！ruleId=" + ruleId + ";comId=" + comId + ";refId=" + refId);
                return null;
            }
        }
        // 先在本机构取，取不到再从00机构取
        String value = null;
        Map<String, Map<String, String>> comMap = ruleCache.get(comId);
        if (comMap != null) {
            Map<String, String> ruleMap = comMap.get(ruleId);
            if (ruleMap != null) {
                value = ruleMap.get(refId);
            }
        }
        // 空串视为null
        if (value != null && "".equals(value.trim())) {
            value = null;
        }
        if (value == null && !"00".equals(comId)) {
            value = getGlobalRuleValue(ruleId, refId);

        }
        if (value != null && "".equals(value.trim())) {
            value = null;
        }
        return value;
    }

    /**
     * 获得00机构的rule value。 在规则文件中定义的值，视同在00机构，取不到，null
     * 
     * @param ruleId
     * @param refId
     * @return
     */
    private static String getGlobalRuleValue(String ruleId, String refId) {
        Map<String, Map<String, String>> comMap = ruleCache.get("00");
        if (comMap == null) {
            return null;
        }
        Map<String, String> ruleMap = comMap.get(ruleId);
        if (ruleMap == null) {
            return null;
        }
        return ruleMap.get(refId);
    }

}
