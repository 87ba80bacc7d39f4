/*
 * Builds and serves an in-memory table of business rule values keyed by organisation code, rule id
 * and reference id. initRuleCache first reads the XML files under ruleconf/ into the "00" entry
 * and records each rule's definition in ruleDefMap. It then overlays rows from the rule service,
 * keeping only rules defined in those files unless isNewVersion is false. Lookups try the caller's
 * organisation, then fall back to "00".
 */
package com.caldanor.lambo.plantform.service.support.rule;

import com.caldanor.lambo.framework.util.SpringContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 业务规则缓存。 缓存结构： ruleCache={'机构代码'=>{'业务规则标识'=>{'参考值'=>'规则值'}}}
 * ruleDefMap={'业务规则标识'=>{'RULE_VALUE'=>'默认值','RULE_DESC'=>'规则描述'}}
 * 读写缓存的方法在本类上同步，加载期间的读取等待加载完成。
 */
public class RuleCacheUtil {
    private static Log log = LogFactory.getLog(RuleCacheUtil.class);

    /**
     * Holds the rule service bean; getInstance is only called inside the synchronized
     * initRuleCache.
     */
    private static RuleCacheUtil instance = null;
    private IRuleService ruleService = null;

    private RuleCacheUtil() {
        ruleService = (IRuleService) SpringContextUtil.getBean("ruleService");
    }

    private static RuleCacheUtil getInstance() {
        if (instance == null) {
            instance = new RuleCacheUtil();
        }
        return instance;
    }

    // 是否是新版本（人力规定）
    private static boolean isNewVersion = true;
    /**
     * Organisation code, then rule id, then reference id, then value; "00" holds file defaults
     * plus database rows for that code.
     */
    private static Map<String, Map<String, Map<String, String>>> ruleCache = new HashMap<String, Map<String, Map<String, String>>>();
    /**
     * Rule id to RULE_ID, RULE_VALUE (file default), RULE_DESC, FILE_NAME and IS_DUPLICATE=1 when
     * the id appears in several files; filled only by parseRuleFile and never cleared.
     */
    private static Map<String, Map<String, String>> ruleDefMap = new HashMap<String, Map<String, String>>();
    /**
     * isLoaded is set only after a complete load; isLoading makes a re-entrant call made during a
     * load return at once.
     */
    private static boolean isLoaded = false;
    private static boolean isLoading = false;

    /**
     * Returns null until a load has finished, which RuleUtil treats as an empty cache.
     */
    public static Map<String, Map<String, Map<String, String>>> getRuleCache() {
        if (!isLoaded) {
            return null;
        } else {
            return ruleCache;
        }
    }

    public static int getRuleCacheSize() {
        return ruleCache.size();
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    /**
     * ruleCache is not cleared here, so values from earlier loads or updateRuleValue stay unless
     * clearRuleCache ran first. On an exception the error is logged, isLoaded stays false and any
     * entries already added remain.
     */
    public static synchronized void initRuleCache() {
        if (isLoading) {
            return;
        }
        // Reset first so getRuleCache returns null while the cache is only partly built.
        isLoaded = false;
        isLoading = true;
        log.debug("RuleCacheUtil.initRuleCache starting...");
        try {
            // 1 加载业务规则文件
            Map<String, Map<String, String>> rulefileMap = new HashMap<String, Map<String, String>>();
            ClassLoader ccl = Thread.currentThread().getContextClassLoader();
            // If ruleconf/ is not on the classpath, or the resource has no file URI, an exception
            // is thrown here and the load ends in the catch block.
            String dirName = new File(ccl.getResource("ruleconf/").toURI()).getPath();
            File dirFile = new File(dirName);
            if (dirFile.exists() && dirFile.isDirectory()) {
                File[] ruleFiles = dirFile.listFiles();
                for (int i = 0; i < ruleFiles.length; i++) {
                    File ruleFile = ruleFiles[i];
                    // Only plain files ending in .xml, in any letter case, are parsed, and
                    // subdirectories are not searched; an unreadable file is logged but still
                    // passed on.
                    if (ruleFile.isFile() && ruleFile.getName().toLowerCase().endsWith(".xml")) {
                        if (!ruleFile.canRead()) {
                            log.error("ruleFile cann't read .fileName =" + ruleFile.getAbsolutePath());
                        }
                        parseRuleFile(rulefileMap, ruleFile);
                    }
                }
                // File defaults become organisation "00", each under reference id N; this replaces
                // any earlier "00" entry, including database values from a previous load.
                ruleCache.put("00", rulefileMap);
            }
            // 记录重复出现的规则标识
            log.debug("RuleCacheUtil.initRuleCache.init.ruleDefMap.size=" + ruleDefMap.size());
            // Duplicates only reach the debug log; for such an id the cache keeps whichever file
            // was parsed last.
            List duplicateRules = new ArrayList();
            Collection ruleDefValues = ruleDefMap.values();
            Iterator iterator = ruleDefValues.iterator();
            while (iterator.hasNext()) {
                Map<String, String> ruleDefObj = (Map<String, String>) iterator.next();
                if (ruleDefObj.get("IS_DUPLICATE") != null) {
                    Map dupMap = new HashMap();
                    dupMap.put("RULE_ID", ruleDefObj.get("RULE_ID"));
                    dupMap.put("FILE_NAME", ruleDefObj.get("FILE_NAME"));
                    duplicateRules.add(dupMap);
                }
            }
            log.debug("RuleCacheUtil.initRuleCache.duplicate Rules =" + duplicateRules);
            // 2 从数据库加载业务规则
            Set<String> unDefindedSet = new HashSet<String>();
            // Each row is expected to be a map of strings with COM_ID, RULE_ID, RULE_VALUE and an
            // optional REF_ID.
            List ruleList = getInstance().ruleService.queryAllRules();
            Iterator ruleIterator = ruleList.iterator();
            while (ruleIterator.hasNext()) {
                Map<String, String> ruleObj = (Map<String, String>) ruleIterator.next();
                String comId = ruleObj.get("COM_ID");
                String ruleId = ruleObj.get("RULE_ID");
                String ruleValue = ruleObj.get("RULE_VALUE");
                String refId = ruleObj.get("REF_ID");
                // Rows without a reference id use the same key N as the file defaults, so a "00"
                // row with no REF_ID replaces that rule's file default.
                if (refId == null) {
                    refId = "N";
                }
                // 判断规则标识是否已定义
                if (ruleDefMap.containsKey(ruleId)) {
                    Map<String, Map<String, String>> comRuleMap = ruleCache.get(comId);
                    if (comRuleMap == null) {
                        comRuleMap = new HashMap<String, Map<String, String>>();
                    }
                    Map<String, String> refMap = comRuleMap.get(ruleId);
                    if (refMap == null || refMap.size() == 0) {
                        refMap = new HashMap<String, String>();
                    }
                    refMap.put(refId, ruleValue);
                    comRuleMap.put(ruleId, refMap);
                    ruleCache.put(comId, comRuleMap);
                } else {
                    // 未在配置文件定义
                    // 新版本时，不加入缓存。在旧数据，仍然要加入到缓存。
                    if (isNewVersion) {
                        unDefindedSet.add(ruleId);
                    } else {
                        Map<String, Map<String, String>> comRuleMap = ruleCache.get(comId);
                        if (comRuleMap == null) {
                            comRuleMap = new HashMap<String, Map<String, String>>();
                        }
                        Map<String, String> refMap = comRuleMap.get(ruleId);
                        if (refMap == null || refMap.size() == 0) {
                            refMap = new HashMap<String, String>();
                        }
                        refMap.put(refId, ruleValue);
                        comRuleMap.put(ruleId, refMap);
                        ruleCache.put(comId, comRuleMap);
                    }
                }
            }
            log.debug("RuleCacheUtil.initRuleCache.all rule .size =" + ruleCache.size());
            log.debug("RuleCacheUtil.initRuleCache.undefined Rules =" + unDefindedSet);
            isLoaded = true;
            log.debug("RuleCacheUtil.initRuleCache  Succeed!");
        } catch (Exception e) {
            log.error("Error occured while init rule cache.", e);
            isLoading = false;
            log.debug("RuleCacheUtil.initRuleCache  Failed!");
        }
        // Cleared on both paths so a later call can load again.
        isLoading = false;

    }

    /**
     * 读取业务规则文件
     * 
     * @param ruleMap
     * @param ruleFile
     */
    private static void parseRuleFile(Map<String, Map<String, String>> ruleMap, File ruleFile) {
        // Reads every rule element anywhere in the document and its id, default and desc children.
        // An exception is logged and the rest of that file is skipped, while rules already taken
        // from it stay.
        try {
            SAXReader reader = new SAXReader();
            reader.setValidation(false);// 不需要验证
            // 不解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The file is opened as a classpath resource by its name and decoded as UTF-8; a name
            // missing there gives a null stream, which lands in the catch block.
            InputStream is = RuleCacheUtil.class.getResourceAsStream("/ruleconf/" + ruleFile.getName());
            Document document = reader.read(new BufferedReader(new InputStreamReader(is, "UTF-8")));
            Element root = document.getRootElement();
            List ruleElements = root.selectNodes("//rule");
            Iterator iterator = ruleElements.iterator();
            while (iterator.hasNext()) {
                Element ruleElement = (Element) iterator.next();
                Iterator<Element> rt = ruleElement.elementIterator();
                String ruleId = null;
                String defaultValue = null;
                String desc = null;
                // When a child element repeats, the last one wins; a missing default or desc stays
                // null.
                while (rt.hasNext()) {
                    Element e = rt.next();
                    if ("id".equals(e.getName())) {
                        ruleId = e.getText();
                    }
                    if ("default".equals(e.getName())) {
                        defaultValue = e.getText();
                    }
                    if ("desc".equals(e.getName())) {
                        desc = e.getText();
                    }
                }
                // Rule elements without an id child are dropped.
                if (ruleId != null) {
                    Map<String, String> refMap = new HashMap<String, String>();
                    refMap.put("N", defaultValue);
                    ruleMap.put(ruleId, refMap);
                    // 收集所有规则标识
                    Map<String, String> ruleDefObj = ruleDefMap.get(ruleId);
                    if (ruleDefObj == null) {
                        ruleDefObj = new HashMap<String, String>();
                    }
                    String fileName = ruleFile.getName();
                    String curFileName = ruleDefObj.get("FILE_NAME");
                    // The same id seen in a different file marks it duplicate and puts the new
                    // name first, e.g. a.xml then b.xml gives FILE_NAME "b.xml;a.xml".
                    if (curFileName != null && !fileName.equals(curFileName)) {
                        fileName += ";" + curFileName;
                        ruleDefObj.put("IS_DUPLICATE", "1");
                    }
                    ruleDefObj.put("RULE_ID", ruleId);
                    ruleDefObj.put("RULE_VALUE", defaultValue);
                    ruleDefObj.put("RULE_DESC", desc);
                    ruleDefObj.put("FILE_NAME", fileName);
                    ruleDefMap.put(ruleId, ruleDefObj);
                }
            }
            is.close();
        } catch (Exception e) {
            log.error("Error occured while parse rule file." + ruleFile.getName(), e);
        }
    }

    /**
     * 获得00机构的rule value
     * 
     * @param ruleId
     * @param refId
     * @return
     */
    public static synchronized String getGlobalRuleValue(String ruleId, String refId) {
        // Looks only in organisation "00" and returns null when that organisation, the rule or the
        // reference id is absent; it never loads the cache.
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

    /**
     * @description 获得rule value 先在本机构取，如果没有取到，再从00取
     *              取不到的值也放入缓存
     * @param ruleId
     * @param comId
     * @return
     */
    public static synchronized String getRuleValue(String ruleId, String comId, String refId) {
        // Loads only when the cache is empty; a partly filled cache is used as it is.
        if (ruleCache == null || ruleCache.size() == 0) {
            initRuleCache();
        }
        // 先在本机构取，如果没有取到，再从00取
        String value = null;
        Map<String, Map<String, String>> comMap = ruleCache.get(comId);
        if (comMap != null) {
            Map<String, String> ruleMap = comMap.get(ruleId);
            if (ruleMap != null) {
                value = ruleMap.get(refId);
            }
        }
        // 从00机构取
        if (value == null && !"00".equals(comId)) {
            value = getGlobalRuleValue(ruleId, refId);
        }
        // A miss is written back under comId, so the cache gains entries for codes never loaded.
        // Example: nothing under 12 and ruleCache[00][R1][N]=7 returns 7 with no write; with
        // nothing under "00" either it stores ruleCache[12][R1][N]=null and returns null, and the
        // stored null still falls back next time.
        if (value == null || "".equals(value)) {
            log.debug("RuleCacheUtil.null.value.ruleId=" + ruleId + ";comId=" + comId);
            // 取不到的值也放入缓存
            comMap = ruleCache.get(comId);
            if (comMap == null) {
                comMap = new HashMap<String, Map<String, String>>();
            }
            Map<String, String> ruleMap = comMap.get(ruleId);
            if (ruleMap == null) {
                ruleMap = new HashMap<String, String>();
            }
            ruleMap.put(refId, value);
            comMap.put(ruleId, ruleMap);
            ruleCache.put(comId, comMap);
        }

        return value;

    }

    /**
     * 获得本级机构规则集
     * 
     * @param comId
     * @return
     */
    public static synchronized Map<String, Map<String, String>> getComRuleMap(String comId) {
        // Returns the live inner map, or null for an unknown organisation; changes to it change
        // the cache.
        return ruleCache.get(comId);
    }

    /**
     * 当前规则标识是否存在
     * 
     * @param ruleId
     * @return
     */
    public static synchronized boolean existsRule(String ruleId) {
        // Checks file definitions only, so rules known only from the database are not counted.
        return ruleDefMap.containsKey(ruleId);
    }

    /**
     * 更改hash中的缓存。
     * 
     * @param ruleId
     * @param comId
     * @param refId
     * @param ruleValue
     */
    public static synchronized void updateRuleValue(String ruleId, String comId, String refId, String ruleValue) {
        // 更改本机构的缓存，参考值为空时用N
        if (refId == null || "".equals(refId)) {
            refId = "N";
        }
        // Missing levels are created, so any organisation and rule id is accepted without checking
        // ruleDefMap; the value lasts until clearRuleCache or a reload writes the same key.
        Map<String, Map<String, String>> comMap = ruleCache.get(comId);
        if (comMap == null) {
            comMap = new HashMap<String, Map<String, String>>();
        }
        Map<String, String> ruleMap = comMap.get(ruleId);
        if (ruleMap == null) {
            ruleMap = new HashMap<String, String>();
        }
        ruleMap.put(refId, ruleValue);
        comMap.put(ruleId, ruleMap);
        ruleCache.put(comId, comMap);
    }

    /**
     * Not synchronized, and returns the live map.
     */
    public static Map<String, Map<String, String>> getRuleDefMap() {
        return ruleDefMap;
    }

    /**
     * 从定义文件中ruleDefMap获取规则定义
     * 
     * @param ruleId
     * @return
     */
    public static synchronized Map<String, String> getRuleObjDef(String ruleId) {
        return ruleDefMap.get(ruleId);
    }

    /**
     * 清理业务规则缓存。
     */
    public static synchronized void clearRuleCache() {
        // Only values are cleared; ruleDefMap keeps its definitions, so existsRule still answers
        // until the next initRuleCache rebuilds values.
        ruleCache.clear();
        isLoaded = false;
        log.debug("RuleCacheUtil.clearRuleCache!");
    }

    /**
     * 获取规则文件版本
     */
    private static void getRuleVersion() {
        // isNewVersion becomes false only when rule.properties has ruleversion=old; a missing file
        // is logged as a warning and leaves it true.
        try {
            Properties prop = new Properties();
            prop.load(RuleCacheUtil.class.getResourceAsStream("/rule.properties"));
            String versionValue = prop.getProperty("ruleversion");
            if ("old".equals(versionValue)) {
                isNewVersion = false;
            }
        } catch (Exception e) {
            log.warn("RuleCacheUtil.getRuleVersion:" + e.getMessage());
        }
    }

}
