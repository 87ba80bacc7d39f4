package com.caldanor.lambo.plantform.service.support.idtable;

import java.util.List;
import java.util.Map;

/** 
 * id生成器mapper
 * 
 */
public interface IdTableServiceMapper {
	/**
	 * 根据id名称取得下一id起始的步长表信息
	 */
	public List getIdTableDetail(Map param);
	/**
	 * 根据id名称更新步长表信息
	 */
	public int updateIdValue(Map param);
}
