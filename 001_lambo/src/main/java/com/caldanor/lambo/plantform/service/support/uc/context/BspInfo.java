/*
 * User context type that adds organisational identifiers on top of UcInfo: employee organ id and
 * name, several organ and company ids, a user type, and a JSON array of permitted organ types. It
 * only holds values: fields are filled through setters and read back through getters with no
 * checks, and any field never set reads back as null.
 */
package com.caldanor.lambo.plantform.service.support.uc.context;

import org.json.JSONArray;

public class BspInfo extends UcInfo {
	private String employeeOrganId;
	private String employeeOrganName;
	public String getEmployeeOrganId() {
		return employeeOrganId;
	}
	public void setEmployeeOrganId(String employeeOrganId) {
		this.employeeOrganId = employeeOrganId;
	}
	public String getEmployeeOrganName() {
		return employeeOrganName;
	}
	public void setEmployeeOrganName(String employeeOrganName) {
		this.employeeOrganName = employeeOrganName;
	}
	
	public String getEmployeeStruId() {
		return employeeStruId;
	}
	public void setEmployeeStruId(String employeeStruId) {
		this.employeeStruId = employeeStruId;
	}
	public String getCorporationOrganId() {
		return corporationOrganId;
	}
	public void setCorporationOrganId(String corporationOrganId) {
		this.corporationOrganId = corporationOrganId;
	}
	public String getDepartmentOrganId() {
		return departmentOrganId;
	}
	public void setDepartmentOrganId(String departmentOrganId) {
		this.departmentOrganId = departmentOrganId;
	}
	public String getComId() {
		return comId;
	}
	public void setComId(String comId) {
		this.comId = comId;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	/**
	 * Returns the stored JSONArray itself rather than a copy, so changes made through the returned
	 * array show up in this object.
	 */
	public JSONArray getUserPermitOrganType() {
		return userPermitOrganType;
	}
	public void setUserPermitOrganType(JSONArray userPermitOrganType) {
		this.userPermitOrganType = userPermitOrganType;
	}
	private String employeeStruId;// 员工顶级机构Id
		private String corporationOrganId;// 法人实体机构Id
		private String departmentOrganId;// 员工部门机构Id
	private String comId;// 公司Id
	private String userType;// 用户类型
	private JSONArray userPermitOrganType;
}
