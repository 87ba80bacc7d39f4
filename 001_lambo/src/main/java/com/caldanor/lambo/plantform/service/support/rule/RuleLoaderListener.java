/*
 * Startup hook that runs RuleCacheUtil.initRuleCache between two debug messages; load errors are
 * caught and logged inside initRuleCache.
 */
package com.caldanor.lambo.plantform.service.support.rule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述 业务规则加载监听
 * 
 */
public class RuleLoaderListener {
    private static Log log = LogFactory.getLog(RuleLoaderListener.class);
    
    public static void init(){
        log.debug("Load rule cache beginning....");
        RuleCacheUtil.initRuleCache();
        log.debug("Load rule cache succeed!");        
    }

}
