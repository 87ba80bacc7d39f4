/*
 * Sends mail in two ways: Commons Email objects get server, port, charset, login and sender from
 * /email.properties and are sent over SSL, while the sendByXsm family hands recipients, subject,
 * body and files to XsmMailUtil and reports success from the "code" entry of the map it returns.
 * Each synchronous method has an @Async twin with the same body, which Spring runs on its executor
 * when it is called through the bean proxy rather than from inside this class.
 */
package com.caldanor.lambo.framework.util.email;

import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.xsm.pub.xsmMail.XsmEmailAttachment;

import java.util.Map;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service("mailSendService")
public class MailSendService {
	/**
	 * The only code isSuccess accepts as a successful XsmMailUtil send.
	 */
	private static String successCode="0000";
	@SuppressWarnings("unused")
	private static String failCode="0001";

	/**
	 * load overwrites any host, port, login or sender already set on the caller's Email before
	 * sending, so these cannot be chosen per message; a send failure comes back as EmailException
	 * rather than false.
	 */
	public boolean send(Email email) throws EmailException{
		load(email).send();
        return true;
	}
	
	@Async
	public boolean asyncSend(Email email) throws EmailException{
		load(email).send();
        return true;
	}
	
	/**
	 * 新一门邮件发送
	 */
	public boolean sendByXsm(String[] receivers,String subject,String content) throws EmailException{
		// Passing null for the file names makes XsmMailUtil build an empty attachment array, so no
		// files are read.
		return isSuccess(XsmMailUtil.sendEmail(receivers, null, subject, content,null));
	}
	public boolean sendByXsm(String[] receivers,String[] ccReceivers,String subject,String content) throws EmailException{
		return isSuccess(XsmMailUtil.sendEmail(receivers, ccReceivers, subject, content, null));
	}

	public boolean sendByXsm(String[] receivers,String[] ccReceivers,String subject,String content,String[] fileNames) throws EmailException{
		return isSuccess(XsmMailUtil.sendEmail(receivers, ccReceivers, subject, content, fileNames));
	}
	
	/**
	 * Prebuilt attachments go straight to sendXsmEmail and skip the file reading done for the
	 * fileNames overloads.
	 */
	public boolean sendByXsm(String[] receivers,String[] ccReceivers,String subject,String content,XsmEmailAttachment[] attachments) throws EmailException {
		return isSuccess(XsmMailUtil.sendXsmEmail(receivers, ccReceivers, subject, content, attachments));
	}
	
	@Async
	public boolean asyncSendByXsm(String[] receivers,String subject,String content) throws EmailException{
		return isSuccess(XsmMailUtil.sendEmail(receivers, null, subject, content,null));
	}
	@Async
	public boolean asyncSendByXsm(String[] receivers,String[] ccReceivers,String subject,String content) throws EmailException{
		return isSuccess(XsmMailUtil.sendEmail(receivers, ccReceivers, subject, content, null));
	}

	@Async
	public boolean asyncSendByXsm(String[] receivers,String[] ccReceivers,String subject,String content,String[] fileNames) throws EmailException{
		return isSuccess(XsmMailUtil.sendEmail(receivers, ccReceivers, subject, content, fileNames));
	}
	
	@Async
	public boolean asyncSendByXsm(String[] receivers,String[] ccReceivers,String subject,String content,XsmEmailAttachment[] attachments) throws EmailException{
		return isSuccess(XsmMailUtil.sendXsmEmail(receivers, ccReceivers, subject, content, attachments));
	}
	
	@SuppressWarnings("rawtypes")
	private static boolean isSuccess(Map map){
		String code=map==null?null:(String)map.get("code");
		return successCode.equals(code);
	}

	/**
	 * The five settings are read from /email.properties on every call; a port that is missing or
	 * not an integer throws NumberFormatException before anything is sent. The same port is used
	 * for both the plain and SSL SMTP port, and the "from" address also serves as the login user
	 * name.
	 */
	private static Email load(Email email) throws EmailException{
		 String hostname = PropertiesUtil.getString("hostname", "/email.properties");
		 int    port =Integer.parseInt(PropertiesUtil.getString("port", "/email.properties"));
		 String from = PropertiesUtil.getString("from", "/email.properties");
		 String password = PropertiesUtil.getString("password", "/email.properties");
		 String charset = PropertiesUtil.getString("charset", "/email.properties");

		 email.setHostName(hostname);
		 email.setSmtpPort(port);
		 email.setSslSmtpPort(String.valueOf(port));
		 email.setCharset(charset);
		 email.setAuthentication(from, password);
		 email.setSSLOnConnect(true);
		 email.setFrom(from);
		 return email;
	}    
}
