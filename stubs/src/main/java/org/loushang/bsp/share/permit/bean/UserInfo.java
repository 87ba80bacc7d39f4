package org.loushang.bsp.share.permit.bean;

import java.io.Serializable;

/**
 * Stand-in for the Loushang BSP user organisation info (outside code that cannot be had).
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String employeeOrganId;
	private String employeeOrganName;
	private String employeeStruId;
	private String corporationOrganId;
	private String departmentOrganId;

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
}
