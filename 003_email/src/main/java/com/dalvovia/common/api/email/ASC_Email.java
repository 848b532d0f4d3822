package com.dalvovia.common.api.email;

import iaik.x509.X509Certificate;

/**
 * Holds the result for one fetched message. The two flags are fixed when it is built and have no
 * setters; all other fields stay null until a setter is called.
 */
public class ASC_Email
{
	/**
	 * True only when the fetcher found signed content, whether or not verification then succeeded.
	 */
	private boolean m_bIsSigned;
	/**
	 * False means the message was not handled. The fetcher then leaves it in the mailbox even with
	 * FETCH_AND_DELETE, and getException usually holds the cause.
	 */
	private boolean m_bIsProcessed;
	private String m_strFrom;
	private String m_strSubject;
	private String m_strMessage;
	/**
	 * This attachment and its file name hold only the last named part read from the message.
	 * m_arrayEmailAttachments holds all of them.
	 */
	private byte[] m_byteAttachment;
	private Exception m_objException;
	private X509Certificate [] m_objCerts;
	private String m_strFileName;
	private ASC_EmailAttachment [] m_arrayEmailAttachments;

	/**
	 * New ASC_Email object
	 */
	public ASC_Email(boolean a_bIsSigned, boolean a_bIsProcessed)
	{
		m_bIsSigned = a_bIsSigned;
		m_bIsProcessed = a_bIsProcessed;
	}

	/**
	 * Informs whether Email is signed or not
	 */
	public boolean isSigned()
	{
		return m_bIsSigned;
	}

	/**
	 * Informs whether Email could be processed or not
	 */
	public boolean isProcessed()
	{
		return m_bIsProcessed;
	}

	/**
	 * Set From address of the fetched Email
	 */
	public void setFrom(String a_strFrom)
	{
		m_strFrom = a_strFrom;
	}

	/**
	 * Return From address of the fetched Email
	 */
	public String getFrom()
	{
		return m_strFrom;
	}

	/**
	 * Set Subject of the fetched Email
	 */
	public void setSubject(String a_strSubject)
	{
		m_strSubject = a_strSubject;
	}

	/**
	 * Return Subject of the fetched Email
	 */
	public String getSubject()
	{
		return m_strSubject;
	}

	/**
	 * Set Message of the fetched Email
	 */
	public void setMessage(String a_strMessage)
	{
		m_strMessage = a_strMessage;
	}

	/**
	 * Return Message of the fetched Email
	 */
	public String getMessage()
	{
		return m_strMessage;
	}

	/**
	 * Set Attachment of the fetched Email
	 */
	public void setAttachment(byte[] a_byteAttachment)
	{
		m_byteAttachment = a_byteAttachment;
	}

	/**
	 * Return Attachment of the fetched Email
	 */
	public byte[] getAttachment()
	{
		return m_byteAttachment;
	}

	/**
	 * Set Exception of the fetched Email
	 */
	public void setException(Exception a_objException)
	{
		m_objException = a_objException;
	}

	/**
	 * Return Exception of the fetched Email
	 */
	public Exception getException()
	{
		return m_objException;
	}

	/**
	 * Set signer certificate of the fetched Email
	 */
	public void setCertificates(X509Certificate [] a_objCerts)
	{
		// Arrays are stored and returned by reference, not copied, so changes made by a caller
		// show through the getters.
		m_objCerts = a_objCerts;
	}

	/**
	 * Return signer certificate of the fetched Email
	 */
	public X509Certificate [] getCertificates()
	{
		return m_objCerts;
	}

	/**
	 * Set file name of the attachment of fetched Email
	 */
	public void setFileName(String a_strFileName)
	{
		m_strFileName = a_strFileName;
	}

	/**
	 * Return file name of the attachment of fetched Email
	 */
	public String getFileName()
	{
		return m_strFileName;
	}

	/**
	 * Set Email Attachments of the fetched Email in a form of ASC_EmailAttachment array
	 */
	public void setEmailAttachments(ASC_EmailAttachment [] m_arrayEmailAttachments)
	{
		this.m_arrayEmailAttachments = m_arrayEmailAttachments;
	}

	/**
	 * Return Email Attachments of the fetched Email in a form of ASC_EmailAttachment array
	 */
	public ASC_EmailAttachment [] getEmailAttachments()
	{
		return m_arrayEmailAttachments;
	}
}
