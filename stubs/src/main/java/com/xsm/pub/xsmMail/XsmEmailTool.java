package com.xsm.pub.xsmMail;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.MultiPartEmail;

/**
 * Stand-in for the XSM mail service (outside code that cannot be had): delivers the message with
 * JavaMail to the SMTP server named in xsmail.properties (xsm.smtp.host, xsm.smtp.port, xsm.smtp.from).
 */
public class XsmEmailTool {

	/**
	 * @return code "0000" when the SMTP server took the message, else "0001" with msg
	 */
	public static Map<String, String> sendEmail(XsmEmail xsmEmail) {
		Map<String, String> result = new HashMap<String, String>();
		try (InputStream is = XsmEmailTool.class.getResourceAsStream("/xsmail.properties")) {
			Properties properties = new Properties();
			properties.load(is);
			MultiPartEmail email = new MultiPartEmail();
			email.setCharset("UTF-8");
			email.setHostName(properties.getProperty("xsm.smtp.host"));
			email.setSmtpPort(Integer.parseInt(properties.getProperty("xsm.smtp.port")));
			email.setFrom(properties.getProperty("xsm.smtp.from"));
			email.setSubject(xsmEmail.getSubject());
			email.setMsg(xsmEmail.getContent());
			for (String receiver : xsmEmail.getReceivers()) {
				email.addTo(receiver);
			}
			for (String cc : xsmEmail.getCcs()) {
				email.addCc(cc);
			}
			for (XsmEmailAttachment attach : xsmEmail.getAttachs()) {
				email.attach(new ByteArrayDataSource(attach.getInputStream(), "application/octet-stream"), attach.getName(), attach.getDesc(), EmailAttachment.ATTACHMENT);
			}
			email.send();
			result.put("code", "0000");
		} catch (Exception e) {
			result.put("code", "0001");
			result.put("msg", e.toString());
		}
		return result;
	}
}
