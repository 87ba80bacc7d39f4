package com.xsm.pub.xsmMail;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an XSM mail message (outside code that cannot be had).
 */
public class XsmEmail {
	private String subject;
	private String content;
	private List<String> receivers = new ArrayList<String>();
	private List<String> ccs = new ArrayList<String>();
	private List<XsmEmailAttachment> attachs = new ArrayList<XsmEmailAttachment>();

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getReceivers() {
		return receivers;
	}

	public void addToReceiver(String receiver) {
		receivers.add(receiver);
	}

	public List<String> getCcs() {
		return ccs;
	}

	public void addToCc(String cc) {
		ccs.add(cc);
	}

	public List<XsmEmailAttachment> getAttachs() {
		return attachs;
	}

	public void addAttach(XsmEmailAttachment attach) {
		attachs.add(attach);
	}
}
