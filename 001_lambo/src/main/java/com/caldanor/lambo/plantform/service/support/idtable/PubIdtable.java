/*
 * Holds one ID-table row taken from a query result map as typed fields: the next value, the
 * optional prefix and suffix, and the length. The constructor fills only the columns it reads.
 * Every other member is a plain getter or setter.
 */
package com.caldanor.lambo.plantform.service.support.idtable;

import java.util.Map;

/** 
 * 方便编码对象，无逻辑
 * 
 */
public class PubIdtable {
	/**id名称pk*/
	private String idId;
	/**下一步长起始值*/
	private int idValue;
	/**id名称*/
	private String idName;
	/**前缀*/
	private String idPrefix;
	/**是否使用前缀*/
	private String isPrefix;
	/**长度*/
	private int idLength;
	/**是否使用后缀*/
	private String isSuffix;
	/**后缀*/
	private String idSuffix;
	/**是否是全局的，如果是全局的，不会区分计费站*/
	private String isGlobal;
	/**计费站id*/
	private String organId;
	/**是否是手工表，如果此字段为1，就代表是手工表，不会根据步长使用后台逻辑算法*/
	private String idType;
	/**具体日期*/
	private String idDate;

	/**
	 * 根据从sql查询结果封装本对象
	 */
	public PubIdtable(Map map){
		// idName, isGlobal, organId, idType and idDate are not read from the map and stay null
		// until their setters are called.
		this.idId = (String) map.get("ID_ID");
		// The value is turned into text and parsed, so a null column becomes "" and
		// Integer.parseInt throws NumberFormatException; any non-integer text throws the same way.
		this.idValue = Integer.parseInt(map.get("ID_VALUE")==null?"":map.get("ID_VALUE")+"");
		this.isPrefix = (String) map.get("IS_PREFIX");
		// The prefix is copied only when IS_PREFIX is exactly "1"; otherwise idPrefix stays null
		// even if ID_PREFIX has a value.
		if ("1".equals(isPrefix)) {
			this.idPrefix = (String) map.get("ID_PREFIX");
		}
		this.isSuffix = (String) map.get("IS_SUFFIX");
		// Same rule as the prefix: idSuffix is set only when IS_SUFFIX equals "1".
		if ("1".equals(isSuffix)) {
			this.idSuffix = (String) map.get("ID_SUFFIX");
		}
		// Parsed the same way as ID_VALUE, so a null ID_LENGTH throws NumberFormatException.
		this.idLength = Integer.parseInt((map.get("ID_LENGTH")==null?"":map.get("ID_LENGTH")+""));
	}

	public String getIdId() {
		return idId;
	}

	public void setIdId(String idId) {
		this.idId = idId;
	}

	public int getIdValue() {
		return idValue;
	}

	public void setIdValue(int idValue) {
		this.idValue = idValue;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getIdPrefix() {
		return idPrefix;
	}

	public void setIdPrefix(String idPrefix) {
		this.idPrefix = idPrefix;
	}

	public String getIsPrefix() {
		return isPrefix;
	}

	public void setIsPrefix(String isPrefix) {
		this.isPrefix = isPrefix;
	}

	public int getIdLength() {
		return idLength;
	}

	public void setIdLength(int idLength) {
		this.idLength = idLength;
	}

	public String getIsSuffix() {
		return isSuffix;
	}

	public void setIsSuffix(String isSuffix) {
		this.isSuffix = isSuffix;
	}

	public String getIdSuffix() {
		return idSuffix;
	}

	public void setIdSuffix(String idSuffix) {
		this.idSuffix = idSuffix;
	}

	public String getIsGlobal() {
		return isGlobal;
	}

	public void setIsGlobal(String isGlobal) {
		this.isGlobal = isGlobal;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdDate() {
		return idDate;
	}

	public void setIdDate(String idDate) {
		this.idDate = idDate;
	}
	

}
