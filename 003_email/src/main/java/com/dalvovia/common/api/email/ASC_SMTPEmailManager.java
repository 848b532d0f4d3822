/*
 * Builds email messages and sends them over SMTP through a JavaMail session, either as plain MIME
 * or as S/MIME that is signed, encrypted, or both, using the IAIK library. A constructor fixes the
 * SMTP host, port and optional credentials in one session that every later send reuses. The signer
 * key and certificate chain are stored through setters, and each send method reads them at call
 * time: a non-null key selects the signed path. Each send call builds a fresh MimeMessage with
 * addresses, date and subject, assembles the body parts and hands the message to Transport.send.
 * The message, address and part fields are overwritten on every call. registerHandlers runs before
 * any S/MIME part is built.
 */
package com.dalvovia.common.api.email;

import com.dalvovia.common.api.util.ASC_Util;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.provider.IAIK;
import iaik.smime.EncryptedContent;
import iaik.smime.SMimeBodyPart;
import iaik.smime.SMimeMultipart;
import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ASC_SMTPEmailManager
{
	/**
	 * Signer private key. When it is non-null, the sendMail overloads that take arrays sign the
	 * body; when null, they send it unsigned. Only setSignerKey assigns it.
	 */
	private PrivateKey 						m_objPvtKey;
	/**
	 * Signer certificate chain. The signing paths attach the whole array to the signature and use
	 * element 0 as the signer certificate, so it must be set and non-empty whenever the key is
	 * set.
	 */
	private X509Certificate[] 				m_objCertificates;
	/**
	 * Connection settings that the constructors fill in and then pass to Session.getInstance.
	 */
	private Properties 						m_objSmtpSettings = new Properties();
	/**
	 * Created once in a constructor, so the host, port, credentials and debug flag apply to every
	 * message this instance sends.
	 */
	private Session 						m_objSession;
	private MimeMessage 					m_objMessage;
	/**
	 * The address arrays are rebuilt on each call. A CC or BCC array left over from an earlier
	 * call stays in its field, but it is set only on that earlier message.
	 */
	private InternetAddress[] 				m_objToAddrs;
	private InternetAddress[] 				m_objCCAddrs;
	private InternetAddress[] 				m_objBCCAddrs;
	/**
	 * Per-call parts. Each send assigns these again before use, so nothing carries over between
	 * messages.
	 */
	private MimeBodyPart 					m_objEmailText;
	private MimeBodyPart 					m_objAttachment;
	private Multipart						m_objMultiPart;
	private SignedContent 					m_objSignedContent;
	private DataHandler						m_objdataHandler;
	
	/**
	 * 
	 * @param a_strSmtpAddress
	 * @param a_iPort
	 */
	public ASC_SMTPEmailManager(String a_strSmtpAddress, int a_iPort)
	{
		m_objSmtpSettings.put("mail.smtp.host", a_strSmtpAddress);
        // The port is stored as an Integer object, not a String.
        m_objSmtpSettings.put("mail.smtp.port", new Integer(a_iPort));
		// No Authenticator is passed, so this session supplies no credentials to the server.
		m_objSession = Session.getInstance(m_objSmtpSettings , null);
	}
	
	/**
	 * 
	 * @param a_strSmtpAddress
	 * @param a_iPort
	 * @param a_strSmtpUser
	 * @param a_strSmtpPassword
	 * @throws Exception
	 */
	public ASC_SMTPEmailManager(String a_strSmtpAddress, int a_iPort, String a_strSmtpUser, String a_strSmtpPassword) throws Exception
	{
		m_objSmtpSettings.put("mail.smtp.host", a_strSmtpAddress);
        m_objSmtpSettings.put("mail.smtp.port", new Integer(a_iPort));
        
        // Both credentials are required. If either is null, the constructor throws and no instance
        // is produced.
        if (a_strSmtpUser!=null && a_strSmtpPassword!=null)
        {
        	// mail.smtp.auth set to true makes JavaMail log in, using the user name and password
        	// that the authenticator on the next line returns.
        	m_objSmtpSettings.put("mail.smtp.auth", "true");
        	m_objSession = Session.getInstance(m_objSmtpSettings, new ASC_PasswordAuthenticator(a_strSmtpUser, a_strSmtpPassword));
        }
        else
        {
        	throw new Exception("Please provide valid SMTP UserID and Password");
        }
        
	}
	
	/**
	 * 
	 * @param a_bDebug
	 */
	public void setDebug(boolean a_bDebug)
	{
		// Turns the session's protocol trace on or off, and affects every message sent afterwards.
		m_objSession.setDebug(a_bDebug);
	}
	
	/**
	 * @param a_objPvtKey
	 */
	public void setSignerKey(PrivateKey a_objPvtKey)
	{
		// A non-null key moves the later array-based sendMail calls onto the signing path, so
		// setSignerCertificates must also be called.
		m_objPvtKey = a_objPvtKey;
	}
	
	/**
	 * @return
	 */
	public PrivateKey getSignerKey() 
	{
	    return m_objPvtKey;
	}
	
	/**
	 * @param a_objCertificates
	 */
	public void setSignerCertificates(X509Certificate[] a_objCertificates)
	{
		m_objCertificates = a_objCertificates;
	}
	
	/**
	 * @return X509Certificate[]
	 */
	public X509Certificate[] getSignerCertificate()
	{
	    return m_objCertificates;
	}
	
	/**
	 * @param a_strFromAddress
	 * @param a_strToAddress
	 * @param a_strSubject
	 * @param a_strMessage
	 * @throws Exception
	 */
	public void sendMail(String a_strFromAddress, String a_strToAddress, String a_strSubject, String a_strMessage) throws Exception
	{
		// Only null is rejected. An empty string still goes on to InternetAddress.parse.
		if (a_strToAddress==null)
		{
			throw new Exception("To Address field is empty or null");
		}
		
		if (a_strMessage==null)
		{
			a_strMessage = "";
		}
		
		m_objMessage = new MimeMessage(m_objSession);
		m_objMessage.setFrom(new InternetAddress(a_strFromAddress));
		m_objMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(a_strToAddress, false));
		m_objMessage.setSentDate(new Date());
		m_objMessage.setSubject(a_strSubject);
	    // The body is sent as a single text/plain part. This overload ignores the signer key, so
	    // its mail is never signed.
	    m_objMessage.setContent(a_strMessage, "text/plain");
	    // Sends with the session's settings. A rejected address or connection failure surfaces as
	    // a MessagingException.
	    Transport.send(m_objMessage);
	}
	
	/**
	 * @param a_strFromAddress
	 * @param a_strToAddress
	 * @param a_strSubject
	 * @param a_strMessage
	 * @param a_objAttachment
	 * @param a_isOpenAttachment
	 * @throws Exception
	 */
	public void sendMail
				(
					String a_strFromAddress,
					String[] a_strToAddress,
					String[] a_strCCAddress,
					String[] a_strBCCAddress,
					String a_strSubject, 
					String a_strMessage, 
					File[] a_objAttachment,
					boolean a_isOpenAttachment
				) 
				throws Exception
	{
		// The CC and BCC flags just record whether those arrays were given. A null array means no
		// header of that kind.
		boolean b_CCFlag = false;
		boolean b_BCCFlag = false;
		boolean b_attachment = false;
		
		if(a_strToAddress==null)
		{
			throw new Exception("To Address field is empty or null");
		}
		if(a_strMessage==null)
		{
			a_strMessage = "";
		}
		if(a_strSubject == null)
		{
			a_strSubject="";
		}
		if(a_strCCAddress != null)
		{
			b_CCFlag=true;
		}
		if(a_strBCCAddress != null)
		{
			b_BCCFlag=true;
		}
		if (a_objAttachment != null)
		{
			b_attachment = true;
		}
		
		m_objMessage = new MimeMessage(m_objSession);
		m_objMessage.setFrom(new InternetAddress(a_strFromAddress));
		// Each entry is parsed alone by the InternetAddress constructor, so one malformed entry
		// throws before anything is sent.
		m_objToAddrs = new InternetAddress[a_strToAddress.length];
		
		for(int i=0; i<a_strToAddress.length;i++)
		{
			m_objToAddrs[i] = new InternetAddress(a_strToAddress[i]);
		}
		m_objMessage.setRecipients(Message.RecipientType.TO, m_objToAddrs);
		
		if(b_CCFlag)
		{
			m_objCCAddrs = new InternetAddress[a_strCCAddress.length];
			for(int j=0; j<a_strCCAddress.length;j++)
			{
				m_objCCAddrs[j] = new InternetAddress(a_strCCAddress[j]);
			}
			m_objMessage.setRecipients(Message.RecipientType.CC, m_objCCAddrs);
		}
		
		if(b_BCCFlag)
		{
			m_objBCCAddrs = new InternetAddress[a_strBCCAddress.length];
			for(int m=0; m<a_strBCCAddress.length;m++)
			{
				m_objBCCAddrs[m] = new InternetAddress(a_strBCCAddress[m]);
			}
			m_objMessage.setRecipients(Message.RecipientType.BCC, m_objBCCAddrs);
		}
		
		m_objMessage.setSentDate(new Date());
		m_objMessage.setSubject(a_strSubject);
		
		// The signer key alone picks the signed branch; the certificate field is read only inside
		// it.
		if (m_objPvtKey!=null)
		{

			// Registers the S/MIME handlers before any SMime part or DataHandler is built, so
			// pkcs7 content types can be written.
			registerHandlers();
			
			// Three containers. "alternative" holds the HTML text. "related" holds that
			// alternative plus inline files. The outer multipart, with its default subtype, holds
			// the alternative plus ordinary attachments.
			Multipart m_objMultiPart_alt = new SMimeMultipart("alternative");
			Multipart m_objMultiPart_rel = new SMimeMultipart("related");
			
			m_objMultiPart = new SMimeMultipart();
			m_objEmailText = new SMimeBodyPart();
			// This overload sends the body as text/html, whereas the single-file and string
			// overloads use text/plain.
			m_objEmailText.setContent(a_strMessage, "text/html");
			m_objMultiPart_alt.addBodyPart(m_objEmailText);
			
			if (a_objAttachment != null)
			{
				//attach the file to the message
				MimeBodyPart[] objAttachment = new SMimeBodyPart[a_objAttachment.length];
				// True places the files as separate parts beside the text in the outer multipart.
				// False places them in the related container, each with a Content-ID, so the HTML
				// can refer to them inline.
				if ( a_isOpenAttachment)
				{
					MimeBodyPart objBodyPart = new SMimeBodyPart();
					objBodyPart.setContent(m_objMultiPart_alt);
					m_objMultiPart.addBodyPart(objBodyPart);
					
					for (int j=0; j<objAttachment.length; j++)
					{
						objAttachment[j] = new SMimeBodyPart();
						// The file type comes from the FileDataSource, and its bytes are read when
						// the message is written, so a missing file fails at send time.
						objAttachment[j].setDataHandler(new DataHandler(new FileDataSource(a_objAttachment[j])));
						objAttachment[j].setFileName(a_objAttachment[j].getName());
						m_objMultiPart.addBodyPart(objAttachment[j]);
					}
				}
				else
				{
					MimeBodyPart objBodyPart = new SMimeBodyPart();
					objBodyPart.setContent(m_objMultiPart_alt);
					m_objMultiPart_rel.addBodyPart(objBodyPart);
					
					for (int j=0; j<objAttachment.length; j++)
					{
						objAttachment[j] = new SMimeBodyPart();
						objAttachment[j].setDataHandler(new DataHandler(new FileDataSource(a_objAttachment[j])));
						objAttachment[j].setFileName(a_objAttachment[j].getName());
						// The Content-ID is the bare file name, e.g. "img1.jpg" for
						// File("…/img1.jpg"), which is what the HTML must reference.
						objAttachment[j].setHeader("Content-ID", a_objAttachment[j].getName());
						m_objMultiPart_rel.addBodyPart(objAttachment[j]);
					}
				}
			}
			
			System.out.println("m_objMultiPart.getContentType() : " + m_objMultiPart.getContentType());
			
			// Chooses what gets signed. With files and the open flag, the outer multipart is
			// signed; with files and no flag, the related one. With no files, only the alternative
			// is signed, e.g. a single HTML part wrapped in multipart/alternative.
			if(a_objAttachment != null)
			{
				if ( a_isOpenAttachment)
				{
					m_objdataHandler = new DataHandler(m_objMultiPart, m_objMultiPart.getContentType());
				}
				else
				{
					m_objdataHandler = new DataHandler(m_objMultiPart_rel, m_objMultiPart_rel.getContentType());
				}
			}
			else
			{
				m_objdataHandler = new DataHandler(m_objMultiPart_alt, m_objMultiPart_alt.getContentType());
			}
			
			// False builds the signed content in its explicit form, handled as multipart/signed in
			// registerHandlers, rather than wrapping the data inside the PKCS#7 object.
			m_objSignedContent = new SignedContent(false);
			m_objSignedContent.setDataHandler(m_objdataHandler);
			
			X509Certificate[] obj_certChain = m_objCertificates; 
			// The first certificate of the chain serves as the signer certificate. A null or empty
			// chain fails here, before anything is sent.
			X509Certificate obj_cert = obj_certChain[0];
			m_objSignedContent.setCertificates(obj_certChain);
			// The same first certificate is passed as both certificate arguments to addSigner.
			m_objSignedContent.addSigner(getSignerKey(), obj_cert, obj_cert, true);
			System.out.println("m_objSignedContent.getContentType() : " + m_objSignedContent.getContentType());
			// The message body becomes the signed content, under the content type that the signed
			// content reports.
			m_objMessage.setContent(m_objSignedContent, m_objSignedContent.getContentType());
			
			// Runs after setContent so the message headers are taken from the signed content that
			// was just set.
			m_objSignedContent.setHeaders(m_objMessage);
			Transport.send(m_objMessage);
		}
		else
		{
			// The unsigned branch builds the same three containers as plain MimeMultipart objects
			// and picks among them by the same rules.
			m_objMultiPart = new MimeMultipart();
			Multipart m_objMultiPart_alt = new MimeMultipart("alternative");
			Multipart m_objMultiPart_rel = new MimeMultipart("related");
			m_objEmailText = new MimeBodyPart();
			m_objEmailText.setContent(a_strMessage, "text/html");
			m_objMultiPart_alt.addBodyPart(m_objEmailText);
			
			if (a_objAttachment != null)
			{
				//attach the file to the message
				MimeBodyPart[] objAttachment = new MimeBodyPart[a_objAttachment.length];
				if ( a_isOpenAttachment)
				{
					MimeBodyPart objBodyPart = new MimeBodyPart();
					objBodyPart.setContent(m_objMultiPart_alt);
					m_objMultiPart.addBodyPart(objBodyPart);
					
					for (int j=0; j<objAttachment.length; j++)
					{
						objAttachment[j] = new MimeBodyPart();
						objAttachment[j].setDataHandler(new DataHandler(new FileDataSource(a_objAttachment[j])));
						objAttachment[j].setFileName(a_objAttachment[j].getName());
						m_objMultiPart.addBodyPart(objAttachment[j]);
					}
				}
				else
				{
					MimeBodyPart objBodyPart = new MimeBodyPart();
					objBodyPart.setContent(m_objMultiPart_alt);
					m_objMultiPart_rel.addBodyPart(objBodyPart);
					
					for (int j=0; j<objAttachment.length; j++)
					{
						objAttachment[j] = new MimeBodyPart();
						objAttachment[j].setDataHandler(new DataHandler(new FileDataSource(a_objAttachment[j])));
						objAttachment[j].setFileName(a_objAttachment[j].getName());
						objAttachment[j].setHeader("Content-ID", a_objAttachment[j].getName());
						m_objMultiPart_rel.addBodyPart(objAttachment[j]);
					}
				}
			}
			
			if(a_objAttachment != null)
			{
				if ( a_isOpenAttachment)
				{
					// With open attachments, the outer multipart is sent; the related container
					// stays empty and unused.
					m_objMessage.setContent(m_objMultiPart);
				}
				else
				{
					m_objMessage.setContent(m_objMultiPart_rel);
				}
			}
			else
			{
				// Without files, the message is just multipart/alternative holding the one HTML
				// part.
				m_objMessage.setContent(m_objMultiPart_alt);
			}
			Transport.send(m_objMessage);
		}
		
	}
	
	/**
	 * @param a_strFromAddress
	 * @param a_strToAddress
	 * @param a_strCCAddress
	 * @param a_strBCCAddress
	 * @param a_strSubject
	 * @param a_strMessage
	 * @param a_objAttachment
	 * @return void
	 * @throws Exception
	 */
	public void sendMail
				(
					String a_strFromAddress,
					String[] a_strToAddress,
					String[] a_strCCAddress,
					String[] a_strBCCAddress,
					String a_strSubject, 
					String a_strMessage, 
					File a_objAttachment
				) 
				throws Exception
	{
		boolean b_CCFlag = false;
		boolean b_BCCFlag = false;
		boolean b_attachment = false;
		
		if(a_strToAddress==null)
		{
			throw new Exception("To Address field is empty or null");
		}
		if(a_strMessage==null)
		{
			a_strMessage = "";
		}
		if(a_strSubject == null)
		{
			a_strSubject="";
		}
		if(a_strCCAddress != null)
		{
			b_CCFlag=true;
		}
		if(a_strBCCAddress != null)
		{
			b_BCCFlag=true;
		}
		if (a_objAttachment != null)
		{
			b_attachment = true;
		}
		
		m_objMessage = new MimeMessage(m_objSession);
		m_objMessage.setFrom(new InternetAddress(a_strFromAddress));
		m_objToAddrs = new InternetAddress[a_strToAddress.length];
		
		for(int i=0; i<a_strToAddress.length;i++)
		{
			m_objToAddrs[i] = new InternetAddress(a_strToAddress[i]);
		}
		m_objMessage.setRecipients(Message.RecipientType.TO, m_objToAddrs);
		
		if(b_CCFlag)
		{
			m_objCCAddrs = new InternetAddress[a_strCCAddress.length];
			for(int j=0; j<a_strCCAddress.length;j++)
			{
				m_objCCAddrs[j] = new InternetAddress(a_strCCAddress[j]);
			}
			m_objMessage.setRecipients(Message.RecipientType.CC, m_objCCAddrs);
		}
		
		if(b_BCCFlag)
		{
			m_objBCCAddrs = new InternetAddress[a_strBCCAddress.length];
			for(int m=0; m<a_strBCCAddress.length;m++)
			{
				m_objBCCAddrs[m] = new InternetAddress(a_strBCCAddress[m]);
			}
			m_objMessage.setRecipients(Message.RecipientType.BCC, m_objBCCAddrs);
		}
		
		m_objMessage.setSentDate(new Date());
		m_objMessage.setSubject(a_strSubject);
		
		if (m_objPvtKey!=null)
		{
			registerHandlers();
			m_objMultiPart = new SMimeMultipart();
			m_objEmailText = new SMimeBodyPart();
			// The signed body here is plain text. The attachment, if any, becomes a second part
			// after it, so the text is always first.
			m_objEmailText.setContent(a_strMessage, "text/plain");
			m_objMultiPart.addBodyPart(m_objEmailText);
			
			if (a_objAttachment != null)
			{
				//attach the file to the message
				m_objAttachment = new SMimeBodyPart();
				m_objAttachment.setDataHandler(new DataHandler(new FileDataSource(a_objAttachment)));
				m_objAttachment.setFileName(a_objAttachment.getName());
				m_objMultiPart.addBodyPart(m_objAttachment);
			}
			
			System.out.println("m_objMultiPart.getContentType() : " + m_objMultiPart.getContentType());
			
			// The whole multipart, text and attachment together, is what the signature covers.
			m_objdataHandler = new DataHandler(m_objMultiPart, m_objMultiPart.getContentType());
			m_objSignedContent = new SignedContent(false);
			m_objSignedContent.setDataHandler(m_objdataHandler);
			
			X509Certificate[] obj_certChain = m_objCertificates; 
			X509Certificate obj_cert = obj_certChain[0];
			m_objSignedContent.setCertificates(obj_certChain);
			m_objSignedContent.addSigner(getSignerKey(), obj_cert, obj_cert, true);
			System.out.println("m_objSignedContent.getContentType() : " + m_objSignedContent.getContentType());
			m_objMessage.setContent(m_objSignedContent, m_objSignedContent.getContentType());
			
			m_objSignedContent.setHeaders(m_objMessage);
			Transport.send(m_objMessage);
		}
		else
		{
			m_objMultiPart = new MimeMultipart();
			m_objEmailText = new MimeBodyPart();
			// The unsigned branch uses setText, which also gives the body a plain-text type.
			m_objEmailText.setText(a_strMessage);
			m_objMultiPart.addBodyPart(m_objEmailText);
			
			if (a_objAttachment != null)
			{
				//attach the file to the message
				m_objAttachment = new MimeBodyPart();
				m_objAttachment.setDataHandler(new DataHandler(new FileDataSource(a_objAttachment)));
				m_objAttachment.setFileName(a_objAttachment.getName());
				m_objMultiPart.addBodyPart(m_objAttachment);
			}
			
			m_objMessage.setContent(m_objMultiPart);
			Transport.send(m_objMessage);
		}
		
	}
	
	/**
	 * @param a_strFromAddress
	 * @param a_strToAddress
	 * @param a_strCCAddress
	 * @param a_strBCCAddress
	 * @param a_strSubject
	 * @param a_strMessage
	 * @param str_content
	 * @param a_strContentType
	 * @return void
	 * @throws Exception
	 */
	public void sendMail
				(
					String a_strFromAddress,
					String[] a_strToAddress,
					String[] a_strCCAddress,
					String[] a_strBCCAddress,
					String a_strSubject, 
					String a_strMessage, 
					String str_content,
					String a_strContentType
				) 
				throws Exception
	{
		boolean b_CCFlag = false;
		boolean b_BCCFlag = false;
		boolean b_attachment = false;
		
		if(a_strToAddress==null)
		{
			throw new Exception("To Address field is empty or null");
		}
		if(a_strMessage==null)
		{
			a_strMessage = "";
		}
		if(a_strSubject == null)
		{
			a_strSubject="";
		}
		if(a_strCCAddress != null)
		{
			b_CCFlag=true;
		}
		if(a_strBCCAddress != null)
		{
			b_BCCFlag=true;
		}
		// A non-null string is sent as an attachment; null sends the text part alone.
		if (str_content != null)
		{
			b_attachment = true;
		}
		
		m_objMessage = new MimeMessage(m_objSession);
		m_objMessage.setFrom(new InternetAddress(a_strFromAddress));
		m_objToAddrs = new InternetAddress[a_strToAddress.length];
		
		for(int i=0; i<a_strToAddress.length;i++)
		{
			m_objToAddrs[i] = new InternetAddress(a_strToAddress[i]);
		}
		m_objMessage.setRecipients(Message.RecipientType.TO, m_objToAddrs);
		
		if(b_CCFlag)
		{
			m_objCCAddrs = new InternetAddress[a_strCCAddress.length];
			for(int j=0; j<a_strCCAddress.length;j++)
			{
				m_objCCAddrs[j] = new InternetAddress(a_strCCAddress[j]);
			}
			m_objMessage.setRecipients(Message.RecipientType.CC, m_objCCAddrs);
		}
		
		if(b_BCCFlag)
		{
			m_objBCCAddrs = new InternetAddress[a_strBCCAddress.length];
			for(int m=0; m<a_strBCCAddress.length;m++)
			{
				m_objBCCAddrs[m] = new InternetAddress(a_strBCCAddress[m]);
			}
			m_objMessage.setRecipients(Message.RecipientType.BCC, m_objBCCAddrs);
		}
		
		m_objMessage.setSentDate(new Date());
		m_objMessage.setSubject(a_strSubject);
		
		if (m_objPvtKey!=null)
		{
			registerHandlers();
			m_objMultiPart = new SMimeMultipart();
			m_objEmailText = new SMimeBodyPart();
			m_objEmailText.setContent(a_strMessage, "text/plain");
			m_objMultiPart.addBodyPart(m_objEmailText);
			
			if (str_content != null)
			{
				//attach the content to the message
				m_objAttachment = new SMimeBodyPart();
				// The attachment is built from the string object itself, with the MIME type the
				// caller passes in a_strContentType.
				m_objAttachment.setDataHandler(new DataHandler(str_content, a_strContentType));
				// The attachment file name is always "response.xml", whatever content type was
				// given.
				m_objAttachment.setFileName("response.xml");
				m_objMultiPart.addBodyPart(m_objAttachment);
			}
			
			System.out.println("m_objMultiPart.getContentType() : " + m_objMultiPart.getContentType());
			
			m_objdataHandler = new DataHandler(m_objMultiPart, m_objMultiPart.getContentType());
			m_objSignedContent = new SignedContent(false);
			m_objSignedContent.setDataHandler(m_objdataHandler);
			
			X509Certificate[] obj_certChain = m_objCertificates; 
			X509Certificate obj_cert = obj_certChain[0];
			m_objSignedContent.setCertificates(obj_certChain);
			m_objSignedContent.addSigner(getSignerKey(), obj_cert, obj_cert, true);
			// Debug output only; it does not affect the message.
			System.out.println("11m_objSignedContent.getContentType() : " + m_objSignedContent.getContentType());
			m_objMessage.setContent(m_objSignedContent, m_objSignedContent.getContentType());
			
			m_objSignedContent.setHeaders(m_objMessage);
			Transport.send(m_objMessage);
		}
		else
		{
			m_objMultiPart = new MimeMultipart();
			m_objEmailText = new MimeBodyPart();
			m_objEmailText.setText(a_strMessage);
			m_objMultiPart.addBodyPart(m_objEmailText);
			
			if (str_content != null)
			{
				//attach the content to the message
				m_objAttachment = new MimeBodyPart();
				m_objAttachment.setDataHandler(new DataHandler(str_content, a_strContentType));
				// Same fixed file name in the unsigned branch.
				m_objAttachment.setFileName("response.xml");
				m_objMultiPart.addBodyPart(m_objAttachment);
			}
			
			m_objMessage.setContent(m_objMultiPart);
			Transport.send(m_objMessage);
		}
		
	}
	
	/**
	 * @param a_strFromAddress
	 * @param a_strToAddress
	 * @param a_strCCAddress
	 * @param a_strBCCAddress
	 * @param a_strSubject
	 * @param a_strMessage
	 * @param a_objAttachment
	 * @param a_objCertificates
	 * @return void
	 * @throws Exception
	 */
	public void sendEncryptedMail
				(
					String a_strFromAddress,
					String[] a_strToAddress,
					String[] a_strCCAddress,
					String[] a_strBCCAddress,
					String a_strSubject, 
					String a_strMessage, 
					File a_objAttachment,
					X509Certificate[] a_objCertificates
				) 
				throws Exception
	{
		boolean b_CCFlag = false;
		boolean b_BCCFlag = false;
		boolean b_attachment = false;
		
		if(a_strToAddress==null)
		{
			throw new Exception("To Address field is empty or null");
		}
		if(a_strMessage==null)
		{
			a_strMessage = "";
		}
		if(a_strSubject == null)
		{
			a_strSubject="";
		}
		if(a_strCCAddress != null)
		{
			b_CCFlag=true;
		}
		if(a_strBCCAddress != null)
		{
			b_BCCFlag=true;
		}
		if (a_objAttachment != null)
		{
			b_attachment = true;
		}
		
		// Certificate Validation
		int i_totalRecepients = a_strToAddress.length;
		if(b_CCFlag)
		{
			i_totalRecepients += a_strCCAddress.length;
		}
		if(b_BCCFlag)
		{
			i_totalRecepients += a_strBCCAddress.length;
		}
		// Only the counts are compared; certificates are not matched to addresses, and their order
		// is not checked. a_objCertificates must be non-null.
		if(i_totalRecepients !=	a_objCertificates.length)
		{
			System.out.println("Some certifcate of recepient is not added");
			throw new Exception("Number of certificates does not match with number of recepients");
		}

		
		// Master Processing
		m_objMessage = new MimeMessage(m_objSession);
		m_objMessage.setFrom(new InternetAddress(a_strFromAddress));
		m_objToAddrs = new InternetAddress[a_strToAddress.length];
		
		for(int i=0; i<a_strToAddress.length;i++)
		{
			m_objToAddrs[i] = new InternetAddress(a_strToAddress[i]);
		}
		m_objMessage.setRecipients(Message.RecipientType.TO, m_objToAddrs);
		
		if(b_CCFlag)
		{
			m_objCCAddrs = new InternetAddress[a_strCCAddress.length];
			for(int j=0; j<a_strCCAddress.length;j++)
			{
				m_objCCAddrs[j] = new InternetAddress(a_strCCAddress[j]);
			}
			m_objMessage.setRecipients(Message.RecipientType.CC, m_objCCAddrs);
		}
		
		if(b_BCCFlag)
		{
			m_objBCCAddrs = new InternetAddress[a_strBCCAddress.length];
			for(int m=0; m<a_strBCCAddress.length;m++)
			{
				m_objBCCAddrs[m] = new InternetAddress(a_strBCCAddress[m]);
			}
			m_objMessage.setRecipients(Message.RecipientType.BCC, m_objBCCAddrs);
		}
		
		m_objMessage.setSentDate(new Date());
		m_objMessage.setSubject(a_strSubject);
		
		// This method never signs and does not read the signer key. Encryption needs only the
		// recipients' certificates.
		registerHandlers();
		m_objMultiPart = new SMimeMultipart();
		m_objEmailText = new SMimeBodyPart();
		m_objEmailText.setContent(a_strMessage, "text/plain");
		m_objMultiPart.addBodyPart(m_objEmailText);
		
		if (a_objAttachment != null)
		{
			//attach the file to the message
			m_objAttachment = new SMimeBodyPart();
			m_objAttachment.setDataHandler(new DataHandler(new FileDataSource(a_objAttachment)));
			m_objAttachment.setFileName(a_objAttachment.getName());
			m_objMultiPart.addBodyPart(m_objAttachment);
		}
		
		System.out.println("m_objMultiPart.getContentType() : " + m_objMultiPart.getContentType());
		
		m_objdataHandler = new DataHandler(m_objMultiPart, m_objMultiPart.getContentType());
		
		// Encryption Part
		EncryptedContent objencryptedContent = new EncryptedContent();
		objencryptedContent.setDataHandler(m_objdataHandler);
		
		// Setting the recipients for encryption start
		for (int i=0; i<a_objCertificates.length;i++)
		{
			// Each certificate is added as a recipient with RSA key transport. Only these
			// certificates are added, so only their holders are set up to decrypt.
			objencryptedContent.addRecipient(a_objCertificates[i], AlgorithmID.rsaEncryption);	
		}
		
		// Setting the encryption algorithm of the content 
		try
		{	
			// List the installed security providers
			Provider[] obj_providers = Security.getProviders();
			
			// Only prints the names of the installed JCA providers; the result is not used
			// further.
			for (int i=0; i<obj_providers.length; i++)
			{
				System.out.println("Provider : " + i + " " + obj_providers[i].getName());
			}	
			
			// Selects Triple-DES in CBC mode with a 192-bit key for the content.
			objencryptedContent.setEncryptionAlgorithm(AlgorithmID.des_EDE3_CBC, 192);
		}
		catch (NoSuchAlgorithmException ex)
		{
			// Converts a missing cipher into a MessagingException that carries the provider's
			// message.
			throw new MessagingException("Content encryption algorithm not supported: " + ex.getMessage());
		}
		System.out.println("m_objSignedContent.getContentType() : " + objencryptedContent.getContentType());
		
		// Setting the content into the message (as the encrypted content)   
		m_objMessage.setContent(objencryptedContent, objencryptedContent.getContentType());
		
		// Setting the MIME content and transfer encoding headers of the message from the encrypted content 
		objencryptedContent.setHeaders(m_objMessage);
		
		// Sends the enveloped message with the session's settings.
		Transport.send(m_objMessage);
	}
	
	
	/**
	 * @param a_strFromAddress
	 * @param a_strToAddress
	 * @param a_strCCAddress
	 * @param a_strBCCAddress
	 * @param a_strSubject
	 * @param a_strMessage
	 * @param a_objAttachment
	 * @param a_objCertificates
	 * @return void
	 * @throws Exception
	 */
	public void sendMail
				(
					String a_strFromAddress,
					String[] a_strToAddress,
					String[] a_strCCAddress,
					String[] a_strBCCAddress,
					String a_strSubject, 
					String a_strMessage, 
					File a_objAttachment,
					X509Certificate[] a_objCertificates
				) 
				throws Exception
	{
		boolean b_CCFlag = false;
		boolean b_BCCFlag = false;
		boolean b_attachment = false;
		
		if(a_strToAddress==null)
		{
			throw new Exception("To Address field is empty or null");
		}
		if(a_strMessage==null)
		{
			a_strMessage = "";
		}
		if(a_strSubject == null)
		{
			a_strSubject="";
		}
		if(a_strCCAddress != null)
		{
			b_CCFlag=true;
		}
		if(a_strBCCAddress != null)
		{
			b_BCCFlag=true;
		}
		if (a_objAttachment != null)
		{
			b_attachment = true;
		}
		
		// Certificate Validation
		int i_totalRecepients = a_strToAddress.length;
		if(b_CCFlag)
		{
			i_totalRecepients += a_strCCAddress.length;
		}
		if(b_BCCFlag)
		{
			i_totalRecepients += a_strBCCAddress.length;
		}
		// The count check runs even when no key is set. In that case sendEncryptedMail repeats the
		// same check.
		if(i_totalRecepients !=	a_objCertificates.length)
		{
			System.out.println("Some certifcate of recepient is not added");
			throw new Exception("Number of certificates does not match with number of recepients");
		}

		
		// Master Processing
		m_objMessage = new MimeMessage(m_objSession);
		m_objMessage.setFrom(new InternetAddress(a_strFromAddress));
		m_objToAddrs = new InternetAddress[a_strToAddress.length];
		
		for(int i=0; i<a_strToAddress.length;i++)
		{
			m_objToAddrs[i] = new InternetAddress(a_strToAddress[i]);
		}
		m_objMessage.setRecipients(Message.RecipientType.TO, m_objToAddrs);
		
		if(b_CCFlag)
		{
			m_objCCAddrs = new InternetAddress[a_strCCAddress.length];
			for(int j=0; j<a_strCCAddress.length;j++)
			{
				m_objCCAddrs[j] = new InternetAddress(a_strCCAddress[j]);
			}
			m_objMessage.setRecipients(Message.RecipientType.CC, m_objCCAddrs);
		}
		
		if(b_BCCFlag)
		{
			m_objBCCAddrs = new InternetAddress[a_strBCCAddress.length];
			for(int m=0; m<a_strBCCAddress.length;m++)
			{
				m_objBCCAddrs[m] = new InternetAddress(a_strBCCAddress[m]);
			}
			m_objMessage.setRecipients(Message.RecipientType.BCC, m_objBCCAddrs);
		}
		
		m_objMessage.setSentDate(new Date());
		m_objMessage.setSubject(a_strSubject);
		
		// With a key, the body is signed and then encrypted. Without one, the message built above
		// is dropped, and sendEncryptedMail builds a new, unsigned one.
		if (m_objPvtKey!=null)
		{
			registerHandlers();
			m_objMultiPart = new SMimeMultipart();
			m_objEmailText = new SMimeBodyPart();
			m_objEmailText.setContent(a_strMessage, "text/plain");
			m_objMultiPart.addBodyPart(m_objEmailText);
			
			if (a_objAttachment != null)
			{
				//attach the file to the message
				m_objAttachment = new SMimeBodyPart();
				m_objAttachment.setDataHandler(new DataHandler(new FileDataSource(a_objAttachment)));
				m_objAttachment.setFileName(a_objAttachment.getName());
				m_objMultiPart.addBodyPart(m_objAttachment);
			}
			
			System.out.println("m_objMultiPart.getContentType() : " + m_objMultiPart.getContentType());
			
			m_objdataHandler = new DataHandler(m_objMultiPart, m_objMultiPart.getContentType());
			m_objSignedContent = new SignedContent(false);
			m_objSignedContent.setDataHandler(m_objdataHandler);
			
			X509Certificate[] obj_certChain = m_objCertificates; 
			X509Certificate obj_cert = obj_certChain[0];
			m_objSignedContent.setCertificates(obj_certChain);
			m_objSignedContent.addSigner(getSignerKey(), obj_cert, obj_cert, true);
			
			// Wrapping the signed content places the signature inside the envelope, so only the
			// recipients can see and verify it.
			EncryptedContent objencryptedContent = new EncryptedContent(m_objSignedContent);
			
			// Setting the recipients for encryption start
			for (int i=0; i<a_objCertificates.length;i++)
			{
				objencryptedContent.addRecipient(a_objCertificates[i], AlgorithmID.rsaEncryption);	
			}
			
			// Setting the encryption algorithm of the content 
			try
			{
				// The same Triple-DES CBC cipher, with a 192-bit key, as in sendEncryptedMail.
				objencryptedContent.setEncryptionAlgorithm(AlgorithmID.des_EDE3_CBC, 192);
			}
			catch (NoSuchAlgorithmException ex)
			{
				throw new MessagingException("Content encryption algorithm not supported: " + ex.getMessage());
			}
			System.out.println("m_objSignedContent.getContentType() : " + objencryptedContent.getContentType());
			
			// Setting the content into the message (as the encrypted content)   
			m_objMessage.setContent(objencryptedContent, objencryptedContent.getContentType());
			
			// Setting the MIME content and transfer encoding headers of the message from the encrypted content 
			objencryptedContent.setHeaders(m_objMessage);
			
			// Sends the signed-then-encrypted message.
			Transport.send(m_objMessage);
		}
		else
		{
			// no signer key: the mail is encrypted for the recipients, not signed
			sendEncryptedMail(a_strFromAddress, a_strToAddress, a_strCCAddress, a_strBCCAddress, a_strSubject,
					a_strMessage, a_objAttachment, a_objCertificates);
		}
		
	}
	/**
	 * Registers the IAIK S/MIME content handlers in the default mailcap command map.
	 */
	private void registerHandlers()
	{
		// The cast needs the default command map to be a MailcapCommandMap; any other type throws
		// ClassCastException.
		MailcapCommandMap obj_mailCapCM = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
	    // multipart/signed and the pkcs7-signature types map to the signed-content handler, the
	    // pkcs7-mime types to the encrypted-content handler, and the pkcs10 types to the request
	    // handler. Every signed or encrypted send adds these entries again.
	    obj_mailCapCM.addMailcap("multipart/signed;; x-java-content-handler=iaik.smime.signed_content");
	    obj_mailCapCM.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=iaik.smime.signed_content");
	    obj_mailCapCM.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=iaik.smime.encrypted_content");
	    obj_mailCapCM.addMailcap("application/pkcs7-signature;; x-java-content-handler=iaik.smime.signed_content");
	    obj_mailCapCM.addMailcap("application/pkcs7-mime;; x-java-content-handler=iaik.smime.encrypted_content");
	    obj_mailCapCM.addMailcap("application/x-pkcs10;; x-java-content-handler=iaik.smime.pkcs10_content");
	    obj_mailCapCM.addMailcap("application/pkcs10;; x-java-content-handler=iaik.smime.pkcs10_content"); 
	    // Installing the map as the JVM-wide default lets every later DataHandler find these
	    // handlers.
	    CommandMap.setDefaultCommandMap( obj_mailCapCM );
	}
	
	/**
	 * Mainly for testing
	 */
	public static void main(String[] args) 
	{
		try
		{
			// Installs IAIK as a JCA provider before anything cryptographic runs.
			IAIK.addAsJDK14Provider();
			// Uses the constructor without credentials. No signer key is set, so the send below
			// takes the unsigned path.
			ASC_SMTPEmailManager obj_smtpManager = new ASC_SMTPEmailManager("smtp-host.example", 25);
			obj_smtpManager.setDebug(false);
			
			// The file's text becomes the HTML body of the test mail.
			String str_data = ASC_Util.readFileAsString("E:/Deployments/Projects/ADSS/ADSS-v3.1/conf/notifications/crlmanager.retrieval.error.txt");
			System.out.println("Message : " + str_data);
			String str_AdssImageDir = "E:/Deployments/Projects/ADSS/ADSS-v3.1/images/";
			
			// Five images, img1.jpg to img5.jpg, are built from the same directory.
			File[] imgFile = new File[5];
			
			for(int i=0; i<5; i++)
			{
				imgFile[i] = new File(str_AdssImageDir+"img"+(i+1)+".jpg");
				System.out.println("File Name : " + str_AdssImageDir+"img"+(i+1));
			}
			
			// False embeds the images in a multipart/related part, with Content-IDs equal to their
			// file names.
			obj_smtpManager.sendMail(
									"sender@mail.example", 
									new String[]{"recipient@qa.example"},  
									null, 
									null,
									"Test Subject", 
									str_data, 
									imgFile, 
									false);
			System.out.println("Mail has been Sent");
		}
		catch (Exception ex)
		{
			// Any failure, from reading the file to the SMTP exchange, is printed as a stack trace
			// instead of being rethrown.
			ex.printStackTrace();
		}
	}


}
