/*
 * Starts a GreenMail server with SMTP and SMTPS before each test and stops it after, then sends
 * through the context's mail services and checks what arrived. Received messages are picked out by
 * recipient address, and waitForIncomingEmail counts all messages received since the server
 * started.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldanor.lambo.framework.util.email.MailSendService;
import com.caldanor.lambo.framework.util.email.SendMailService;
import com.caldanor.lambo.framework.util.email.XsmMailUtil;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.mail.SimpleEmail;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Mail over SMTP with SSL (email.properties), and XSM mail (xsmail.properties), against GreenMail.
 */
public class MailIT extends InProcess {
	private GreenMail greenMail;
	@Autowired
	private MailSendService mailSendService;
	@Autowired
	private SendMailService sendMailService;

	@Before
	public void smtp() {
		// This security property applies to the whole JVM, so every SSL socket the test opens uses
		// this factory.
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName()); // GreenMail's own certificate
		greenMail = new GreenMail(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.SMTPS });
		// Adds the account the mail services log in with: address lambo@localhost, login
		// lambo@localhost, password lambo-mail.
		greenMail.setUser("lambo@localhost", "lambo@localhost", "lambo-mail");
		greenMail.start();
	}

	@After
	public void stop() {
		greenMail.stop();
	}

	/**
	 * Builds only the recipient, subject and text; sender and server come from the sending
	 * service, or from setPublicProps for the deprecated one.
	 */
	private static SimpleEmail email(String subject) throws Exception {
		SimpleEmail email = new SimpleEmail();
		email.addTo("li@localhost");
		email.setSubject(subject);
		email.setMsg("hello");
		return email;
	}

	@Test
	public void sendOverSslSyncAndAsync() throws Exception {
		assertTrue(mailSendService.send(email("sync")));
		assertTrue(mailSendService.asyncSend(email("async")));
		SimpleEmail old = email("deprecated");
		sendMailService.setPublicProps(old);
		assertTrue(sendMailService.sendAsync(old));
		// The asynchronous sends may arrive in any order, so the subjects are sorted before they
		// are compared.
		assertTrue(greenMail.waitForIncomingEmail(5000, 3));
		MimeMessage[] received = greenMail.getReceivedMessages();
		String[] subjects = { received[0].getSubject(), received[1].getSubject(), received[2].getSubject() };
		Arrays.sort(subjects);
		assertArrayEquals(new String[] { "async", "deprecated", "sync" }, subjects);
		assertEquals("lambo@localhost", received[0].getFrom()[0].toString());
	}

	@Test
	public void xsmMailByMessageTypeWithAttachments() throws Exception {
		File file = File.createTempFile("report", ".txt");
		Files.write(file.toPath(), "attached".getBytes("UTF-8"));
		// Code "0000" is the success answer; the alarm message carries a CC, and two messages are
		// awaited.
		assertEquals("0000", XsmMailUtil.sendEmail("alarm", null, "disk full", new String[] { file.getPath() }).get("code"));
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage alarm = greenMail.getReceivedMessagesForDomain("alarm@localhost")[0];
		assertEquals("告警", alarm.getSubject());
		assertEquals("boss@localhost", alarm.getRecipients(RecipientType.CC)[0].toString());
		MimeMultipart parts = (MimeMultipart) alarm.getContent();
		// Body part 0 is the text, and part 1 is the attached temporary file under its own name.
		assertEquals(file.getName(), parts.getBodyPart(1).getFileName());
		assertEquals("attached", GreenMailUtil.getBody(parts.getBodyPart(1)));

		assertTrue(mailSendService.sendByXsm(new String[] { "li@localhost" }, "plain", "text"));
		// The count includes the two alarm messages, so 3 means the plain message arrived.
		assertTrue(greenMail.waitForIncomingEmail(5000, 3));
		assertEquals("plain", greenMail.getReceivedMessagesForDomain("li@localhost")[0].getSubject());
		// With the server stopped the send cannot connect and must return false; null recipients
		// must also return false.
		greenMail.stop();
		assertFalse(mailSendService.sendByXsm(new String[] { "li@localhost" }, "nobody listens", "text"));
		assertFalse(mailSendService.sendByXsm(null, "nobody", "text"));
	}

	@Test
	public void xsmMailOfATypeWithoutCc() throws Exception {
		assertEquals("0000", XsmMailUtil.sendEmail("report", "weekly").get("code"));
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		assertEquals("系统预警", greenMail.getReceivedMessagesForDomain("ops@localhost")[0].getSubject());
	}
}
