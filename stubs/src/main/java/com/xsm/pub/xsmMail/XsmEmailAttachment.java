package com.xsm.pub.xsmMail;

/**
 * Stand-in for an XSM mail attachment (outside code that cannot be had).
 */
public class XsmEmailAttachment {
	private String name;
	private String desc;
	private byte[] inputStream;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public byte[] getInputStream() {
		return inputStream;
	}

	public void setInputStream(byte[] inputStream) {
		this.inputStream = inputStream;
	}
}
