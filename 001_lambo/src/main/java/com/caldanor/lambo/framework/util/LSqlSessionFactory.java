/*
 * Looks up MyBatis SqlSessionFactory beans by id through SpringContextUtil and caches them in a
 * synchronized map. Each lookup is wrapped in a new SqlSessionTemplate, which serves the batch
 * insert, update and delete helpers. It also answers which database a factory points at by passing
 * the factory's databaseId to DbTypeUtil. The methods without arguments all use the bean id
 * "sqlSessionFactory".
 */
package com.caldanor.lambo.framework.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

public class LSqlSessionFactory {

    static Log log = LogFactory.getLog(LSqlSessionFactory.class);
    /**
     * Caches factories by bean id. The map is synchronized for each single get or put, but the
     * get-then-put in getSqlSessionFactory is not atomic, so two threads may both fetch the same
     * bean from Spring.
     */
    private static Map factoryMap = Collections.synchronizedMap(new HashMap());
    
    private static SqlSessionFactory getSqlSessionFactory(String factoryBeanId)
    {
    	SqlSessionFactory factoryBean = (SqlSessionFactory)factoryMap.get(factoryBeanId);
    	// A null bean is also put into the map, but get returns null either way, so a failed
    	// lookup is retried on every call.
    	if(factoryBean == null)
    	{
    		try {
    			// A missing bean or an exception from Spring is only logged; the method then
    			// returns null.
    			factoryBean = (SqlSessionFactory)SpringContextUtil.getBean(factoryBeanId);
    			if(factoryBean == null){
    				if (log.isErrorEnabled()) {
    					log.error("V6SqlSessionUtil无法取得" + factoryBeanId + "，请检查配置文件！");
    				}
    			}
    		} catch (Exception e) {
    			if (log.isErrorEnabled()) {
    				log.error("V6SqlSessionUtil无法取得" + factoryBeanId + "，请检查配置文件！");
    			}
    		}
    		factoryMap.put(factoryBeanId, factoryBean);
    	}
    	return factoryBean;
    }

    /**
     * 从Spring容器获取指定SqlSessionFactory的SqlSessionTemplate
     * 
     * @return 指定SqlSessionFactory的SqlSessionTemplate
     */
    public static SqlSessionTemplate getSqlSession(String factoryBeanId) {
        // A new template is built on every call; nothing is cached except the factory.
        SqlSessionFactory sqlSessionFactory = getSqlSessionFactory(factoryBeanId);
        if (sqlSessionFactory == null) {
            log.error("V6SqlSessionUtil.getSqlSession.sqlSessionFactory is null!");
            return null;
        }
        if (sqlSessionFactory.getConfiguration() == null&&sqlSessionFactory == null) {
            log.error("V6SqlSessionUtil.getSqlSession.sqlSessionFactory.Configuration is null!");
            return null;
        }

        return new SqlSessionTemplate(sqlSessionFactory);
    }

    private  static String getDbType() {
    	 return getDbType("sqlSessionFactory");
    }
    
    private static String getDbType(String factoryBeanId)
        {
        // If the bean is null, the empty string comes back, and it matches none of the type names
        // tested by the dbTypeIs methods.
        String dbtype = "";
        // This lookup goes straight to Spring and does not use factoryMap.
        SqlSessionFactory factoryBean = (SqlSessionFactory) SpringContextUtil.getBean(factoryBeanId);
        if (factoryBean != null)
        {
            // DbTypeUtil returns "db2" for a null or unrecognized databaseId, so dbTypeIsDB2 is
            // also true for an unknown database.
            dbtype = DbTypeUtil.getDBTypeByDBId(factoryBean.getConfiguration().getDatabaseId());
        }
        return dbtype;
    }

    /**
     * 判断数据库是否是DB2
     * @return true数据库数据库是DB2
     * @return false数据库数据库不是DB2
     * @Description 判断数据库类型
     */
    @Deprecated
    public static boolean dbTypeIsDB2() {
        // Uses the default bean id "sqlSessionFactory"; the overloads that take an id should be
        // preferred.
        return "db2".equals(getDbType());
    }
    
    
    /**
     * 判断数据库是否是Oracle
     * @return true数据库数据库是Oracle
     * @return false数据库数据库不是Oracle
     * @Description 判断数据库类型
     */
    @Deprecated
    public static boolean dbTypeIsOracle() {
        return "oracle".equals(getDbType());
    }
    @Deprecated
    public static boolean dbTypeIsSqlServer() {
        return "sqlserver".equals(getDbType());
    }
    /**
     * 判断数据库是否是DB2
     * @return true数据库数据库是DB2
     * @return false数据库数据库不是DB2
     * @Description 判断数据库类型
     */
    public static boolean dbTypeIsDB2(String sessionFactory) {
        return "db2".equals(getDbType(sessionFactory));
    }
        
        
    /**
     * 判断数据库是否是Oracle
     * @return true数据库数据库是Oracle
     * @return false数据库数据库不是Oracle
     * @Description 判断数据库类型
     */
    public static boolean dbTypeIsOracle(String sessionFactory) {
        return "oracle".equals(getDbType(sessionFactory));
    }
   

    
    /**
     * 判断数据库是否是Mysql
     * @return true数据库数据库是Mysql
     * @return false数据库数据库不是Mysql
     * @Description 判断数据库类型
     */
    @Deprecated
    public static boolean dbTypeIsMysql() {
        return "mysql".equals(getDbType());
    }
    
    /**
     * 判断数据库是否是Mysql
     * @return true数据库数据库是Mysql
     * @return false数据库数据库不是Mysql
     * @Description 判断数据库类型
     */
    public static boolean dbTypeIsMysql(String factoryBeanId) {
        return "mysql".equals(getDbType(factoryBeanId));
    }
    /**
     * 判断数据库是否是sqlserver
     * @return true数据库数据库是sqlserver
     * @return false数据库数据库不是sqlserver
     * @Description 判断数据库类型
     */
    public static boolean dbTypeIsSqlServer(String factoryBeanId) {
        return "sqlserver".equals(getDbType(factoryBeanId));
    }
    
    /**
     * 判断数据库是否是HANA
     * @return true数据库数据库是HANA
     * @return false数据库数据库不是HANA
     * @Description 判断数据库类型
     */
    public static boolean dbTypeIsHana(String factoryBeanId) {
        return "hana".equals(getDbType(factoryBeanId));
    }
    
    /**
     * 判断数据库是否是HANA
     * @return true数据库数据库是HANA
     * @return false数据库数据库不是HANA
     * @Description 判断数据库类型
     */
    public static boolean dbTypeIsHana() {
        return "hana".equals(getDbType());
    }
    
    public static SqlSessionTemplate getSqlSession() {
    	return getSqlSession("sqlSessionFactory");
    }
    /**
     * @param sqlId
     * @param beanList
     * @Description 批量更新
     */
    public static void batchUpdate(String sqlId,List beanList){
        SqlSessionTemplate sqlSession = getSqlSession();
        for (Iterator iterator = beanList.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            sqlSession.update(sqlId,object);
        }
    }
    
    /**
     * @param sqlId
     * @param beanList
     * @Description 批量插入
     */
    public static void batchInsert(String sqlId,List beanList){
        // Same pattern as batchUpdate, with one insert per element.
        SqlSessionTemplate sqlSession = getSqlSession();
        for (Iterator iterator = beanList.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            sqlSession.insert(sqlId,object);
        }
    }
    
    /**
     * @param sqlId
     * @param beanList
     * @Description 批量删除
     */
    public static void batchDelete(String sqlId,List beanList){
        // Same pattern as batchUpdate, with one delete per element.
        SqlSessionTemplate sqlSession = getSqlSession();
        for (Iterator iterator = beanList.iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            sqlSession.delete(sqlId,object);
        }
    }
   
}
