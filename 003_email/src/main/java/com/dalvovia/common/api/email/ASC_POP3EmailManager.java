/*
 * Reads the messages of a mailbox's INBOX through JavaMail and turns each one into an ASC_Email,
 * verifying S/MIME signatures and collecting named attachments on the way. The constructor
 * registers IAIK content handlers in the JVM-wide mailcap map and obtains a Store for the given
 * protocol; connect must succeed before fetchMails or recieveGatewayEmails is called, and
 * disconnect closes the store. Both fetch methods open INBOX read-write, build one result per
 * message in the same order, and flag processed messages as deleted only under FETCH_AND_DELETE,
 * expunging them when the folder is closed. Per-message scratch values live in instance fields, so
 * every call on one instance shares and overwrites them.
 */
package com.dalvovia.common.api.email;

import iaik.smime.SignedContent;
import iaik.smime.TrustVerifier;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Store;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class is used to fetch S/MIME (signed/non-signed) emails from a post office box and
 * can also fetch non-signed gateway Emails carrying attachments
 */
public class ASC_POP3EmailManager
{
	/**
	 * Only FETCH_AND_DELETE changes behaviour in the fetch methods; any other value, including
	 * this one and FETCH_ALL, reads every message and deletes nothing.
	 */
	public static final int FETCH_NOT_SEEN = 0;
	public static final int FETCH_AND_DELETE = 1;
	public static final int FETCH_ALL = 2;

    // declaration of instance variables
    private String m_strPop3Address;
    private int m_iPop3Port;
    private String m_strPop3User;
    private String m_strPop3Password;
    private String m_strProtocol;

    /**
     * Session and store are created once in the constructor; the folder and messages are replaced
     * by each fetch call.
     */
    private Session m_objSession;
    private Store m_objStore;
    private Folder m_objFolder;
    private Message[] m_objMessages;

    /**
     * Scratch state for the signed branch of fetchMails, overwritten for each signed message.
     */
    private SignedContent m_objSignedContent;
    private X509Certificate m_objSignerCertificate;
    private X509Certificate[] m_objCertificateChain;

    private Multipart m_objMultiPart;
    private BodyPart m_objBodyPart;
    private DataSource m_objDataSource;
    private InputStream m_objInputStream;
    private ByteArrayOutputStream m_objByteArrayOS;

    /**
     * Shared scratch state: the byte being copied, the last attachment read, its file name and
     * whether any named part was seen. The flag is reset after each message so it cannot carry
     * over to the next one.
     */
    private int m_iByte = 0;
    private byte[] m_byteAttachment;

    private ASC_Email[] m_objFetchedEmails;
    private boolean m_bAttachmentFlag;
    private String m_strFileName;

    private TrustVerifier m_objTrustVerifier;

    private String m_strSenderAddress;
    private String m_strSubject;
    private String m_strEmailMessage;

    /**
     * New POP3EmailManager object.
     */
    public ASC_POP3EmailManager(String a_strPop3Address, int a_iPop3Port,
		String a_strPop3User, String a_strPop3Password, String a_strProtocol)
	throws Exception
    {
    	m_strPop3Address = a_strPop3Address;
    	m_iPop3Port = a_iPop3Port;
		m_strPop3User = a_strPop3User;
		m_strPop3Password = a_strPop3Password;
		m_strProtocol = a_strProtocol; // "pop3"; or "imap"

		registerHandlers();
		// The session uses the JVM system properties and no Authenticator, so credentials are
		// passed only through connect.
		m_objSession = Session.getInstance(System.getProperties(), null);
		// getStore throws if no provider exists for the protocol string, so an unknown protocol
		// fails construction.
		m_objStore = m_objSession.getStore(m_strProtocol);
    }

    /**
     * Switch debug mode on or off
     */
    public void setDebug(boolean a_bDebug)
    {
    	m_objSession.setDebug(a_bDebug);
    }

    /**
     * Connect to POP Server
     */
    public void connect() throws Exception
    {
    	// The store must be connected before either fetch method, because both open folders
    	// through it.
    	m_objStore.connect(m_strPop3Address, m_iPop3Port, m_strPop3User, m_strPop3Password);
    }

    /**
     * Disconnect from POP Server
     */
    public void disconnect() throws Exception
    {
    	m_objStore.close();
    }

    /**
     * Check whether connection with server is created or not.
     */
    public boolean isConnected() throws Exception
    {
    	return m_objStore.isConnected();
    }

    /**
     * Fetch mails from the inbox and return in the form of
     * an array of objects of type ASC_Email.
     *
     * With option FETCH_AND_DELETE the emails that could be processed are
     * deleted from the 'INBOX' folder after fetching; with any other option
     * all emails of the 'INBOX' folder are fetched and left in place.
     *
     * A signed email is processed only when its signer certificate chains up to
     * a root of the default trust store (javax.net.ssl.trustStore, else cacerts).
     */
    public ASC_Email [] fetchMails(int a_iOption)
    throws Exception
    {
    	ASC_EmailAttachment obj_emailAttachment = null;
    	Vector v_attachments = null;

    	boolean b_deleteFlag = false;

		// retrieve default folder
		m_objFolder = m_objStore.getDefaultFolder();
		// Each lookup either returns a folder or throws here, so the fetch method ends before any
		// message is read.
		if (m_objFolder == null) {
			throw new Exception("No default folder");
		}
		m_objFolder = m_objFolder.getFolder("INBOX");
		if (m_objFolder == null) {
			throw new Exception("No POP3 inbox");
		}
		// Read-write mode is needed so that the DELETED flag can be set on processed messages
		// further down.
		m_objFolder.open(Folder.READ_WRITE);
		m_objMessages = m_objFolder.getMessages();

        System.out.println("The Email(s) are  " + m_objMessages.length);
		// Results line up with messages by index; each slot is filled in whichever branch the
		// message takes.
		m_objFetchedEmails = new ASC_Email[m_objMessages.length];

		// loop thru array elements, in order to fetch the records : i.e messages in a folder
		Object obj_part;
		Multipart mp;
		for (int i = 0; i < m_objMessages.length; i++) {

			// Only the first From address is kept, taken in its string form.
			m_strSenderAddress = m_objMessages[i].getFrom()[0].toString();
			m_strSubject = m_objMessages[i].getSubject();
			// The message text is cleared so that a text body from the previous message never
			// leaks into this one.
			m_strEmailMessage = null;
			// Get the content of messages found in 'INBOX'
			obj_part=m_objMessages[i].getContent();

			//A Multipart : A composite Object that contains other objects, called Body Parts
			if (obj_part instanceof Multipart) {
			    mp = (Multipart)obj_part;
				System.out.println("CLASS " + mp.getClass());
				System.out.println("Content type of multipart "+mp.getContentType());

                // Only signed content that is also a Multipart reaches this test; any other
                // content goes to the non-Multipart branch further down.
                if(obj_part instanceof SignedContent) {
                    try {
                        v_attachments = new Vector();

                        System.out.println("SIGNED EMAIL");

                        m_objSignedContent = (SignedContent)obj_part;
                        // verify checks the signature and returns the signer certificate; any
                        // exception from here to the end of the block produces a signed but
                        // unprocessed email in the catch below.
                        m_objSignerCertificate = m_objSignedContent.verify();
                        // The message's certificates are converted and put in chain order, and the
                        // result is stored on the email for callers.
                        m_objCertificateChain = Util.convertCertificateChain(m_objSignedContent.getCertificates());
                        m_objCertificateChain = Util.arrangeCertificateChain(m_objCertificateChain, false);
                        // the signer certificate must chain up to a trusted root
                        TrustManagerFactory obj_trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // Null makes the factory load the platform default trust store; the
                        // accepted issuers of the first trust manager become the PKIX trust
                        // anchors.
                        obj_trustFactory.init((KeyStore)null);
                        Set obj_trustAnchors = new HashSet();
                        for (java.security.cert.X509Certificate obj_root : ((X509TrustManager)obj_trustFactory.getTrustManagers()[0]).getAcceptedIssuers()) {
                            obj_trustAnchors.add(new TrustAnchor(obj_root, null));
                        }
                        X509CertSelector obj_signerSelector = new X509CertSelector();
                        // The selector makes the path builder look for a path that ends at exactly
                        // the verified signer certificate.
                        obj_signerSelector.setCertificate(m_objSignerCertificate);
                        PKIXBuilderParameters obj_pkixParameters = new PKIXBuilderParameters(obj_trustAnchors, obj_signerSelector);
                        // Only the certificates carried in the message are offered as
                        // intermediates, so a chain that needs any other certificate cannot be
                        // built.
                        obj_pkixParameters.addCertStore(CertStore.getInstance("Collection",
                            new CollectionCertStoreParameters(Arrays.asList(m_objSignedContent.getCertificates()))));
                        // Revocation checking is turned off, so building the path needs no CRL or
                        // OCSP access.
                        obj_pkixParameters.setRevocationEnabled(false);
                        // The built path is discarded; only success matters, because a failed
                        // build throws into the catch and the email is marked unprocessed.
                        CertPathBuilder.getInstance("PKIX").build(obj_pkixParameters);

                        // A multipart signed body is split into text and attachments; any other
                        // body is used whole as the message text.
                        if (m_objSignedContent.getContent() instanceof Multipart) {
                            m_objMultiPart = (Multipart)m_objSignedContent.getContent();

                            for (int j = 0; j < m_objMultiPart.getCount(); j++) {
                                 m_objBodyPart = m_objMultiPart.getBodyPart(j);
                                 // If several text/plain parts exist, the last one read becomes
                                 // the message text.
                                 if (m_objBodyPart.isMimeType("text/plain")) {
                                     m_strEmailMessage = m_objBodyPart.getContent().toString();
                                 }
                                 else {
                                        m_objByteArrayOS = new ByteArrayOutputStream();
                                        m_objDataSource = m_objBodyPart.getDataHandler().getDataSource();

                                        // Only parts whose data source has a name count as
                                        // attachments; unnamed non-text parts are skipped.
                                        if (m_objDataSource.getName() != null) {
                                            m_bAttachmentFlag = true;

                                            m_strFileName = m_objDataSource.getName();

                                            m_objInputStream = m_objBodyPart.getInputStream();
                                            // The decoded stream is copied one byte at a time
                                            // until read returns -1.
                                            while ((m_iByte = m_objInputStream.read()) != -1) {
                                                m_objByteArrayOS.write(m_iByte);
                                            }
                                            // m_byteAttachment and m_strFileName end up holding
                                            // the last attachment read, which setAttachment and
                                            // setFileName report; the full list is kept in
                                            // setEmailAttachments.
                                            m_byteAttachment = m_objByteArrayOS.toByteArray();
                                            obj_emailAttachment = new ASC_EmailAttachment();
                                            obj_emailAttachment.setAttachment(m_byteAttachment);
                                            obj_emailAttachment.setAttachmentName(m_strFileName);
                                            v_attachments.add(obj_emailAttachment);
                                        }
                                 }
                            }

                            m_objFetchedEmails[i] = new ASC_Email(true, true);

                            m_objFetchedEmails[i].setFrom(m_strSenderAddress);
                            m_objFetchedEmails[i].setSubject(m_strSubject);
                            m_objFetchedEmails[i].setMessage(m_strEmailMessage);
                            m_objFetchedEmails[i].setException(null);
                            m_objFetchedEmails[i].setCertificates(m_objCertificateChain);
                            // The attachment fields are filled only when a named part was found;
                            // otherwise they are set to null.
                            if (m_bAttachmentFlag) {
                                m_objFetchedEmails[i].setAttachment(m_byteAttachment);
                                m_objFetchedEmails[i].setFileName(m_strFileName);
                                ASC_EmailAttachment[] obj_attachments = new ASC_EmailAttachment[v_attachments.size()];
                                v_attachments.toArray(obj_attachments);
                                m_objFetchedEmails[i].setEmailAttachments(obj_attachments);
                                m_bAttachmentFlag = false;
                            }
                            else {
                                m_objFetchedEmails[i].setAttachment(null);
                                m_objFetchedEmails[i].setFileName(null);
                                m_objFetchedEmails[i].setEmailAttachments(null);
                                m_bAttachmentFlag = false;
                            }
                        }
                        else {
                            // The signed content's object is converted with toString to form the
                            // message text; no attachment is read in this case.
                            m_strEmailMessage = m_objSignedContent.getContent().toString();
                            m_objFetchedEmails[i] = new ASC_Email(true, true);
                            m_objFetchedEmails[i].setFrom(m_strSenderAddress);
                            m_objFetchedEmails[i].setSubject(m_strSubject);
                            m_objFetchedEmails[i].setMessage(m_strEmailMessage);
                            m_objFetchedEmails[i].setException(null);
                            m_objFetchedEmails[i].setCertificates(m_objCertificateChain);
                            m_objFetchedEmails[i].setException(null);
                            m_objFetchedEmails[i].setFileName(null);
                            m_objFetchedEmails[i].setEmailAttachments(null);

                            System.out.println("Body is :"+m_objSignedContent.getContent());
                        }
                    }
                    catch (Exception a_objException) {
                        a_objException.printStackTrace();
                        m_bAttachmentFlag = false;
                        // isSigned stays true but isProcessed is false; the From and Subject
                        // fields are left unset and the exception is kept for the caller.
                        m_objFetchedEmails[i] = new ASC_Email(true, false);
                        m_objFetchedEmails[i].setMessage(null);
                        m_objFetchedEmails[i].setException(a_objException);
                        m_objFetchedEmails[i].setCertificates(null);
                        m_objFetchedEmails[i].setAttachment(null);
                        m_objFetchedEmails[i].setFileName(null);
                        m_objFetchedEmails[i].setEmailAttachments(null);
                    }
                }
                else {//members of else belongs to Non-Signed Emails
                    try {
                        v_attachments = new Vector();

                        // Each part is handled as in the signed branch, but no signature or
                        // certificate check is made.
                        m_objMultiPart = (Multipart)obj_part;

                        for (int j = 0; j < m_objMultiPart.getCount(); j++) {
                            m_objBodyPart = m_objMultiPart.getBodyPart(j);
                            if (m_objBodyPart.isMimeType("text/plain")) {
                                m_strEmailMessage = m_objBodyPart.getContent().toString();
                            }
                            else {
                                m_objByteArrayOS = new ByteArrayOutputStream();

                                m_objDataSource = m_objBodyPart.getDataHandler().getDataSource();

                                if (m_objDataSource.getName() != null) {
                                    m_bAttachmentFlag = true;
                                    m_strFileName = m_objDataSource.getName();
                                    m_objInputStream = m_objBodyPart.getInputStream();
                                    while ((m_iByte = m_objInputStream.read()) != -1) {
                                        m_objByteArrayOS.write(m_iByte);
                                    }
                                    m_byteAttachment = m_objByteArrayOS.toByteArray();
                                    obj_emailAttachment = new ASC_EmailAttachment();
                                    obj_emailAttachment.setAttachment(m_byteAttachment);
                                    obj_emailAttachment.setAttachmentName(m_strFileName);
                                    v_attachments.add(obj_emailAttachment);
                                }
                           }
                        }

                        // An unsigned multipart email is marked processed once all its parts have
                        // been read without an exception.
                        m_objFetchedEmails[i] = new ASC_Email(false, true);

                        m_objFetchedEmails[i].setFrom(m_strSenderAddress);
                        m_objFetchedEmails[i].setSubject(m_strSubject);
                        m_objFetchedEmails[i].setMessage(m_strEmailMessage);
                        m_objFetchedEmails[i].setException(null);
                        m_objFetchedEmails[i].setCertificates(null);
                        if (m_bAttachmentFlag)
                        {
                            m_objFetchedEmails[i].setAttachment(m_byteAttachment);
                            m_objFetchedEmails[i].setFileName(m_strFileName);
                            ASC_EmailAttachment [] obj_attachments = new ASC_EmailAttachment[v_attachments.size()];
                            v_attachments.toArray(obj_attachments);
                            m_objFetchedEmails[i].setEmailAttachments(obj_attachments);
                            m_bAttachmentFlag = false;
                        }
                        else
                        {
                            m_objFetchedEmails[i].setAttachment(null);
                            m_objFetchedEmails[i].setFileName(null);
                            m_objFetchedEmails[i].setEmailAttachments(null);
                            m_bAttachmentFlag = false;
                        }
                    }
                    catch (Exception a_objException) {
                        a_objException.printStackTrace();
                        m_bAttachmentFlag = false;
                        // Both flags are false here, so the caller can tell this case apart from a
                        // signed email that failed.
                        m_objFetchedEmails[i] = new ASC_Email(false, false);
                        m_objFetchedEmails[i].setMessage(null);
                        m_objFetchedEmails[i].setException(a_objException);
                        m_objFetchedEmails[i].setCertificates(null);
                        m_objFetchedEmails[i].setAttachment(null);
                        m_objFetchedEmails[i].setFileName(null);
                        m_objFetchedEmails[i].setEmailAttachments(null);
                    }
                }
			}
            else {
                // Content that is not a Multipart counts as processed only when JavaMail returned
                // it as a String, which becomes the message text.
                System.out.println(" >>> " + obj_part);
                m_objFetchedEmails[i] = new ASC_Email(false, obj_part instanceof String);
                m_objFetchedEmails[i].setFrom(m_strSenderAddress);
                m_objFetchedEmails[i].setSubject(m_strSubject);
                m_objFetchedEmails[i].setMessage((obj_part instanceof String) ? (String)obj_part : null);
			}

			// Only processed messages are flagged; passing true to close below then expunges them,
			// while failed messages stay on the server.
			if (FETCH_AND_DELETE == a_iOption && m_objFetchedEmails[i].isProcessed()) {
				m_objMessages[i].setFlag(Flags.Flag.DELETED, true);
				b_deleteFlag = true;
			}
		}

		// Close connection of 'INBOX'
		m_objFolder.close(b_deleteFlag);

		return m_objFetchedEmails;
   	}

    /**
     * Fetch emails from the inbox and return in the form of
     * an array of objects of type ASC_Email.
     */
    public ASC_Email [] recieveGatewayEmails(int a_iOption) throws Exception
    {
    	// Deletion is decided once for the whole call from the option, and the same flag decides
    	// whether close expunges.
    	boolean b_deleteEmailsAfterReading = false, b_isEmailContainsAttachment = false;

    	// whether to delete Emails after processing or not
    	if (FETCH_AND_DELETE==a_iOption) {
			b_deleteEmailsAfterReading = true;
    	}

    	// get and open inbox Folder
    	m_objFolder = m_objStore.getFolder("INBOX");
    	if (m_objFolder == null) {
			throw new Exception("No INBOX Configured");
		}

    	// open INBOX Folder
		m_objFolder.open(Folder.READ_WRITE);

        m_objMessages = m_objFolder.getMessages();
        System.out.println("Number of newly recieved emails present in your inbox : "+m_objMessages.length);
        ASC_Email [] obj_recievedEmails = new ASC_Email[m_objMessages.length];
        ASC_EmailAttachment [] obj_emailAttachments = null;
        for (int i=0; i<m_objMessages.length; i++) {
			b_isEmailContainsAttachment = false;

			// Every message starts as an unsigned, processed email; the catch below replaces it
			// when reading its parts fails.
			obj_recievedEmails[i] = new ASC_Email(false, true);
			obj_recievedEmails[i].setFrom(m_objMessages[i].getFrom()[0].toString());
			obj_recievedEmails[i].setSubject(m_objMessages[i].getSubject());

			//Get the Content of Email messages
			Object obj_part = m_objMessages[i].getContent();

			// This throw is outside the per-message try, so one signed message ends the whole call
			// instead of marking a single email.
			if (obj_part instanceof SignedContent) {
				throw new Exception("Signed Email is not supported");
			}

			// Non-multipart content adds nothing to the email, which stays processed with only
			// From and Subject set.
			if (obj_part instanceof Multipart) {
				try {

					m_objMultiPart = (Multipart)obj_part;

					// Part j is stored in slot j-1, so the array holds one entry fewer than there
					// are parts; for example, a body plus two files gives three parts and two
					// slots.
					obj_emailAttachments = new ASC_EmailAttachment[m_objMultiPart.getCount()-1];

					for (int j=0; j < m_objMultiPart.getCount(); j++) {

						m_objBodyPart = m_objMultiPart.getBodyPart(j);

						System.out.println("Content Type : "+m_objBodyPart.getContentType());

						// A substring test on the content-type header: any part mentioning
						// text/plain makes the whole email unprocessed through the catch.
						if (m_objBodyPart.getContentType().indexOf("text/plain") != -1) {
							throw new Exception("Attachment type is not supported");
						}

						m_objByteArrayOS = new ByteArrayOutputStream();

						m_objDataSource = m_objBodyPart.getDataHandler().getDataSource();
						if (m_objDataSource.getName()!=null) {
							m_bAttachmentFlag = true;
							m_strFileName = m_objDataSource.getName();

							m_objInputStream = m_objBodyPart.getInputStream();
							while ((m_iByte = m_objInputStream.read()) != -1) {
								m_objByteArrayOS.write(m_iByte);
							}

							m_byteAttachment = m_objByteArrayOS.toByteArray();
							System.out.println("Value of J before setting attachment : "+j);
							obj_emailAttachments[j-1] = new ASC_EmailAttachment();
							// Here the name comes from the body part's file name rather than from
							// the data source name used in the check above.
							obj_emailAttachments[j-1].setAttachmentName(m_objBodyPart.getFileName());
							obj_emailAttachments[j-1].setAttachment(m_byteAttachment);
							b_isEmailContainsAttachment = true;
						}
                    }
					// The attachment array is kept only if at least one named part was read;
					// unfilled slots stay null.
					if (b_isEmailContainsAttachment) {
						obj_recievedEmails[i].setEmailAttachments(obj_emailAttachments);
					}
					else {
						obj_recievedEmails[i].setEmailAttachments(null);
					}
                } catch (Exception a_objException) {
                	a_objException.printStackTrace();
                	// A fresh object replaces the partial one, so attachments read before the
                	// failure are dropped, while From and Subject are set again.
                	obj_recievedEmails[i] = new ASC_Email(false, false);
                	obj_recievedEmails[i].setFrom(m_objMessages[i].getFrom()[0].toString());
                	obj_recievedEmails[i].setSubject(m_objMessages[i].getSubject());
                	obj_recievedEmails[i].setException(a_objException);
                }
			}
			// Only processed messages are flagged for deletion, so failed ones remain in the
			// inbox.
			if(b_deleteEmailsAfterReading && obj_recievedEmails[i].isProcessed()) {
			m_objMessages[i].setFlag(Flags.Flag.DELETED, true);
			}
}
        // Close connection of 'INBOX'
		m_objFolder.close(b_deleteEmailsAfterReading);

      return obj_recievedEmails;
    }

    /**
     * Maps the S/MIME and PKCS#10 MIME types to IAIK content handler classes so that getContent
     * returns IAIK objects such as SignedContent. The change applies to the default command map of
     * the whole JVM, and the cast requires that map to be a MailcapCommandMap.
     */
    private void registerHandlers() {
		MailcapCommandMap obj_mailCapCM =
			(MailcapCommandMap)CommandMap.getDefaultCommandMap();
		obj_mailCapCM.addMailcap("multipart/signed;; x-java-content-handler=" +
			"iaik.smime.signed_content");
		obj_mailCapCM.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=" +
			"iaik.smime.signed_content");
		obj_mailCapCM.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=" +
			"iaik.smime.encrypted_content");
		obj_mailCapCM.addMailcap("application/pkcs7-signature;; x-java-content-handler=" +
			"iaik.smime.signed_content");
		obj_mailCapCM.addMailcap("application/pkcs7-mime;; x-java-content-handler=" +
			"iaik.smime.encrypted_content");
		obj_mailCapCM.addMailcap("application/x-pkcs10;; x-java-content-handler=" +
			"iaik.smime.pkcs10_content");
		obj_mailCapCM.addMailcap("application/pkcs10;; x-java-content-handler=" +
			"iaik.smime.pkcs10_content");
		CommandMap.setDefaultCommandMap(obj_mailCapCM);
	}

    public static void main(String [] args)
	{
		// A manual test run against a fixed server; any exception from it is printed instead of
		// being thrown.
		try {
			// create test object of type ASC_POP3EmailManager
			ASC_POP3EmailManager obj_Pop3Manager =
				new ASC_POP3EmailManager("mail.example", 110, "test.user", "password", "pop3");
			// connect to pop3 server
			obj_Pop3Manager.connect();
			// fetch mails
			ASC_Email [] obj_emails = obj_Pop3Manager.fetchMails(10);
			// The option value 10 is not FETCH_AND_DELETE, so this run fetches messages without
			// deleting any of them.
			System.out.println("The number of emails are   "+obj_emails.length);
			for (int i=0; i<obj_emails.length; i++) {
				System.out.println("Subject of an email is "+obj_emails[i].getSubject());
				System.out.println("IsSIGNED   "+obj_emails[i].isSigned());
				System.out.println("IsProcessed   "+obj_emails[i].isProcessed());
				System.out.println("Message   "+obj_emails[i].getMessage());
				System.out.println("Exception   "+obj_emails[i].getException());
				System.out.println("FileName   "+obj_emails[i].getFileName());
				// Reads the names of the first and second attachments of each email, so this loop
				// relies on every email having at least two attachments.
				System.out.println("Number of attachments   "+obj_emails[i].getEmailAttachments()[0].getAttachmentName());
				System.out.println("Number of attachments   "+obj_emails[i].getEmailAttachments()[1].getAttachmentName());
				if (obj_emails[i].getAttachment()!=null) {
					System.out.println("Attachment   "+new String(obj_emails[i].getAttachment()));
				}
				if (obj_emails[i].getCertificates()!=null) {
					// Prints the issuer of the first certificate in the stored chain, the first
					// certificate in the order that arrangeCertificateChain produced.
					System.out.println("Certificate   "+obj_emails[i].getCertificates()[0].getIssuerDN());
				}
				System.out.println("*********************************************");
			}
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
}
