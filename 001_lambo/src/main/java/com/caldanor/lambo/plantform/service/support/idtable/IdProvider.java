package com.caldanor.lambo.plantform.service.support.idtable;

import com.caldanor.lambo.framework.util.SpringContextUtil;

/**
 * 
 ** ClassName: IdProvider 
 * @Description: id生成器使用入口类，通过调用此类方法，可以获得指定表的下一id值。
 * 如：int id =  IdProvider.nextIntValue("表名")。
 */
public class IdProvider {
	/**
	 * Looked up once, when the single instance is built. The idtableService bean must already be
	 * in the Spring context before the first id is requested.
	 */
	private IIdTableService idTableService = (IIdTableService) SpringContextUtil.getBean("idtableService");
	
	/**
	 * Private, so callers can reach the service only through the static methods.
	 */
	private IdProvider(){
	}
	
	private static IdProvider idProvider ;
	
	/**
	 * Creates the instance on first use; every static method gets it from here.
	 */
	private static IdProvider getInstance(){
		if (idProvider == null) {
			idProvider = new IdProvider();
		}
		return idProvider ;
	}
	
	/**
	 * @Title: nextIntValue 
	 * @Description: 获取下一id的int值
	 * @param id
	 * @return int
	 * @throws Exception
	 */
	public static int nextIntValue(String id) throws Exception{
		// Each static method forwards its arguments unchanged to the service method of the same
		// name, and any exception from the service reaches the caller.
		IdProvider idProvider =  getInstance();
		return idProvider.idTableService.nextIntValue(id);
	}
	
	/**
	 * @Title: nextLongValue 
	 * @Description: 获取下一id的long值
	 * @param id
	 * @return long
	 * @throws Exception
	 */
	public static long nextLongValue(String id) throws Exception{
		IdProvider idProvider =  getInstance();
		return idProvider.idTableService.nextLongValue(id);
	}
	
	/**
	 * @Title: nextStringValue 
	 * @Description: 获取下一id的Sting值
	 * @param id
	 * @return String
	 * @throws Exception
	 */
	public static String nextStringValue(String id) throws Exception{
		IdProvider idProvider =  getInstance();
		return idProvider.idTableService.nextStringValue(id);
	}
	
	/**
	 * 
	 * @Title: nextStringValueByOrganId 
	 * @Description: 通过计费站ID，获取下一id的Sting值
	 * @param id(生成ID的名称)
	 * @param organid(计费站ID)
	 * @throws Exception
	 * @return String
	 */
	public static String nextStringValueByOrganId(String id,String organid) throws Exception{
		IdProvider idProvider =  getInstance();
		return idProvider.idTableService.nextStringValueByOrganId(id,organid);
	}

	/**
	 * @Title: nextIntValues 
	 * @Description: 获取指定长度的下一id的int值列表
	 * @param id
	 * @param length
	 * @return int[]
	 * @throws Exception
	 */
	public static int[] nextIntValues(String id,int length) throws Exception{
		IdProvider idProvider =  getInstance();
		return idProvider.idTableService.nextIntValues(id,length);
	}
	
	/**
	 * @Title: nextLongValues 
	 * @Description: 获取指定长度的下一id的Long值列表
	 * @param id(生成ID的名称)
	 * @param length(指定个数)
	 * @throws Exception 
	 * @return long[]
	 */
	public static long[] nextLongValues(String id,int length) throws Exception{
		IdProvider idProvider =  getInstance();
		return idProvider.idTableService.nextLongValues(id,length);
	}
	
	/**
	 * 
	 * @Title: nextStringValues 
	 * @Description: 获取指定长度的下一id的String值列表
	 * @param id(生成ID的名称)
	 * @param length(指定个数)
	 * @throws Exception 
	 * @return String[]
	 */
	public static String[] nextStringValues(String id,int length) throws Exception{
		// Unlike the other methods, this does not call the service's nextStringValues. It calls
		// the per-organ method with organid null.
		return nextStringValuesByOrganId(id,null,length);
	}
	
	/**
	 * @Title: nextStringValuesByOrganId 
	 * @Description: 通过计费站ID，获取指定长度的下一id的String值列表
	 * @param id(生成ID的名称)
	 * @param organid(计费站ID)
	 * @param length(指定个数)
	 * @throws Exception 
	 * @return String[]
	 */
	public static String[] nextStringValuesByOrganId(String id,String organid,int length) throws Exception{
		IdProvider idProvider =  getInstance();
		return idProvider.idTableService.nextStringValuesByOrganId(id,organid,length);
	}
}
