package com.dalvovia.common.api.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Standard implementation of the  Authenticator class
 * This class is needed if we are to authenticate to a POP 
 * server that supports the APOP Protocol or if authentication 
 * to a password protected SMTP server is required
 */
public class ASC_PasswordAuthenticator extends Authenticator {

	String user;
	String pw;
	
	/**
	 * New PasswordAuthenticator object
	 */
	public ASC_PasswordAuthenticator (String a_strUserName, String a_strPassword)
   {
		super();
		user = a_strUserName;
		pw = a_strPassword;
   }
	
	/**
	 * Called when a password is required
	 */
	public PasswordAuthentication getPasswordAuthentication()
   {
      // Builds a new object on each call from the constructor's values; there is no prompting.
      return new PasswordAuthentication(user, pw);
   }
}
