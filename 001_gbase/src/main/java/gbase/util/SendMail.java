/*
 * Sends one HTML email through an SMTP server that requires login. The host is taken from the
 * system property mail.smtp.host when it is set, otherwise from the host field. Credentials come
 * from SmtpAuthenticator, and the body is encoded with the charset field.
 */
package gbase.util;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMail {

	private String host = "smtp.163.com";

	private String fromAddress = "sender@mail.example";

	private String charset = "GBK";

	/**
	 * 读取邮件服务器设置：指定了系统属性 mail.smtp.host 时用它，否则仍用默认主机
	 */
	public  void ObtainConfig() throws Exception {
		String configHost = System.getProperty("mail.smtp.host");
		// A blank or whitespace-only property is ignored, so the default host stays.
		if (configHost != null && !configHost.trim().equals("")) {
			host = configHost;
		}
	}

	/**
	 * Returns true only when Transport.send finishes. Any exception from configuration, address
	 * parsing or sending is swallowed and becomes false, so the cause is never reported to the
	 * caller.
	 */
	public boolean SendMail(String subject, String content,String to) {

		try {
			ObtainConfig();

			SmtpAuthenticator sam = new SmtpAuthenticator();

			// System.getProperties() returns the JVM's live properties, so the two puts below
			// change them for the whole process.
			Properties pro = System.getProperties();

			pro.put("mail.smtp.auth", "true");
			pro.put("mail.smtp.host", host);
			// Because mail.smtp.auth is true, JavaMail asks the authenticator for credentials when
			// the server requests a login.
			Session sess = Session.getInstance(pro, sam);
			// Debug mode prints the SMTP exchange to standard output.
			sess.setDebug(true);
		
			Message message = new MimeMessage(sess);

			message.setDataHandler(new DataHandler(content, "text/html; charset=" + charset));

			Address addr = new InternetAddress(fromAddress);
			message.setFrom(addr);

			// The recipient is parsed as a single address, and a malformed one makes the method
			// return false.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));

			message.setSubject(subject);

			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(content, "text/html; charset=" + charset));

			Multipart mp = new MimeMultipart();
			mp.addBodyPart(part);
			// The message body that is sent is a multipart holding one HTML part.
			message.setContent(mp);

			message.setSentDate(new Date());
			Transport.send(message);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	
	public static void main(String[] args){
		SendMail sme=new SendMail();
		sme.SendMail("aaa","dddd","sender@mail.example");
	}

}
