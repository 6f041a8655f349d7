/*
 * Supplies the fixed user and password fields to JavaMail when a Session built with it needs SMTP
 * login, as SendMail's does.
 */
package gbase.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/*** 
 *      SMTP身份认证器   
 */  

public class SmtpAuthenticator extends Authenticator {

	/** 发件人的邮箱账号 */  
    private String user = "sender@mail.example";
    
   /** 发件人的邮箱密码 */  
    private String password = "<password>";
    
    
    public String ObtainConfig() throws Exception {
        return password;
    } 

    protected PasswordAuthentication getPasswordAuthentication() {
        try {
        	// Whatever ObtainConfig returns or throws, the credentials come from the two fields.
        	ObtainConfig();
        } catch (Exception ex) {}
        return new PasswordAuthentication(user, password);
    }
}
