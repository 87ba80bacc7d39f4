/*
 * Applies the same /email.properties server settings as MailSendService.load, but as a separate
 * public step. Callers must call setPublicProps on an Email before passing it to sendAsync, which
 * only sends it.
 */
package com.caldanor.lambo.framework.util.email;

import com.caldanor.lambo.framework.util.PropertiesUtil;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Deprecated
@Service("sendMailService")
public class SendMailService {
	/**
	 * 异步发送邮件
	 */
	@Deprecated
	@Async
	public boolean sendAsync(Email email) throws EmailException{
		 // Nothing is configured here; an Email that skipped setPublicProps is sent with whatever
		 // host and sender it already carries.
		 email.send();
        return true;
	}		
	@Deprecated
	public void setPublicProps(Email email) throws EmailException{
		 String hostname = PropertiesUtil.getString("hostname", "/email.properties");
		 // A missing or non-numeric "port" entry throws NumberFormatException out of this method.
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
	}    
}
