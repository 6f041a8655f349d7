/*
 * Sends a message through SendMail to a GreenMail SMTP server on a free local port. It checks the
 * subject, the recipient and the GBK HTML first body part, and checks for false when nothing
 * listens. SendMail reads the SMTP host and port from system properties, so clear() removes them
 * after each test.
 */
package gbase.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class SendMailTest {

	@After
	public void clear() {
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	/**
	 * Binding port 0 yields a free port, and the socket is closed so that a server can take the
	 * port.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void sendsThroughTheConfiguredHost() throws Exception {
		int port = freePort();
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		// SmtpAuthenticator 中的发件账号
		mail.setUser("sender@mail.example", "sender@mail.example", "<password>");
		try {
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(port));
			assertTrue(new SendMail().SendMail("主题", "<b>你好</b>", "to@mail.example"));
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("主题", got[0].getSubject());
			assertEquals("to@mail.example", got[0].getRecipients(Message.RecipientType.TO)[0].toString());
			// The content is multipart, and the HTML is carried in the first part.
			MimeMultipart mp = (MimeMultipart) got[0].getContent();
			assertTrue(mp.getBodyPart(0).getContentType().contains("text/html; charset=GBK"));
			// The body must match the input exactly, so the GBK encoding must keep the Chinese
			// text.
			assertEquals("<b>你好</b>", mp.getBodyPart(0).getContent());
		} finally {
			mail.stop();
		}
	}

	@Test
	public void falseWhenNoServerAnswers() throws Exception {
		System.setProperty("mail.smtp.host", "127.0.0.1");
		// A port that was just freed has no listener, so the connection fails and SendMail returns
		// false instead of throwing.
		System.setProperty("mail.smtp.port", String.valueOf(freePort()));
		assertFalse(new SendMail().SendMail("s", "c", "to@mail.example"));
	}
}
