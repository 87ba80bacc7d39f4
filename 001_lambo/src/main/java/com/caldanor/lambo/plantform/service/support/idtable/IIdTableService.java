package com.caldanor.lambo.plantform.service.support.idtable;

import java.util.List;
import java.util.Map;

/** 
 * id生成器服务接口
 * id生成器使用方法： IdProvider.nextIntValue("表名");
 */
public interface IIdTableService {

	//单个取值方法
	
	/**
	 * @Title: nextIntValue 
	 * @Description: 从步长表中取下一id的int值
	 * @param id
	 * @return int
	 * @throws Exception
	 */
	public abstract int nextIntValue(String id) throws Exception;
	/**
	 * @Title: nextLongValue 
	 * @Description: 从步长表中取下一id的long值
	 * @param id
	 * @return long
	 * @throws Exception
	 */
	public abstract long nextLongValue(String id) throws Exception;
	/**
	 * @Title: nextStringValue 
	 * @Description: 从步长表中取下一id的String值
	 * @param id
	 * @return String
	 * @throws Exception
	 */
	public abstract String nextStringValue(String id) throws Exception;
	/**
	 * @Title: nextStringValueByOrganId 
	 * @Description: 通过计费站ID，从步长表中取下一id的String值
	 * @param id(生成ID的名称)
	 * @param organId(计费站ID)
	 * @return String
	 * @throws Exception
	 */
	public abstract String nextStringValueByOrganId(String id, String organId)
		throws Exception;
	// 批量取值方法
	/**
	 * @Title: nextIntValues 
	 * @Description: 从步长表中取指定长度的下一id的int值列表
	 * @param id
	 * @param length
	 * @return int[]
	 * @throws Exception
	 */
	public abstract int[] nextIntValues(String id, int length) throws Exception;

	/**
	 * @Title: nextLongValues 
	 * @Description: 从步长表中取指定长度的下一id的long值列表
	 * @param id
	 * @param length
	 * @return long[]
	 * @throws Exception
	 */
	public abstract long[] nextLongValues(String id, int length) throws Exception;

	/**
	 * @Title: nextStringValues 
	 * @Description: 从步长表中取指定长度的下一id的String值列表
	 * @param id
	 * @param length
	 * @return String[]
	 * @throws Exception
	 */
	public abstract String[] nextStringValues(String id, int length)
		throws Exception;

	/**
	 * @Title: nextStringValuesByOrganId 
	 * @Description:从步长表中取指定计费站下的指定长度的下一id的String值列表 
	 * @param idName
	 * @param organId
	 * @param length
	 * @return String[]
	 * @throws Exception
	 */
	public abstract String[] nextStringValuesByOrganId(String idName,  String organId,int length) throws Exception;

	/**
	 * @Title: getIdTableDetail 
	 * @Description: 取得步长表数据，用来重置生成器起始
	 * @param param
	 * @return List
	 */
	public abstract List getIdTableDetail(Map param);

	/**
	 * @Title: updateIdValue 
	 * @Description:修改步长表，用来重置生成器起始 
	 * @param param
	 * @return int
	 */
	public abstract int updateIdValue(Map param);

}
