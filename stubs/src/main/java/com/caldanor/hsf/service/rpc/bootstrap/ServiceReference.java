package com.caldanor.hsf.service.rpc.bootstrap;

import org.loushang.bsp.share.permit.bean.UserInfo;

/**
 * Stand-in for an hsf RPC reference to BSP's security provider (a sign-in service, not rebuilt):
 * getUserInfo answers the user's organisation, each organ id being the user id with a prefix.
 */
public class ServiceReference {
	private ServiceConfig config;

	public ServiceReference(ServiceConfig config) {
		this.config = config;
	}

	public Object invoke(String method, Object[] args) throws Throwable {
		if (!"getUserInfo".equals(method)) {
			throw new UnsupportedOperationException(config.getServiceName() + "." + method);
		}
		String userId = (String) args[0];
		UserInfo userInfo = new UserInfo();
		userInfo.setEmployeeOrganId("E_" + userId);
		userInfo.setEmployeeOrganName(userId);
		userInfo.setEmployeeStruId("S_" + userId);
		userInfo.setCorporationOrganId("C_" + userId);
		userInfo.setDepartmentOrganId("D_" + userId);
		return userInfo;
	}
}
