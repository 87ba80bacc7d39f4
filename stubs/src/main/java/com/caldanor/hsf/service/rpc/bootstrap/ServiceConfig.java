package com.caldanor.hsf.service.rpc.bootstrap;

/**
 * Stand-in for the hsf RPC service address (outside code that cannot be had).
 */
public class ServiceConfig {
	private String serviceName;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
