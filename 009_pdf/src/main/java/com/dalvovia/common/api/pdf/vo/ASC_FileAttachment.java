package com.dalvovia.common.api.pdf.vo;

/**
 * Attachment file with a name, content bytes and a type fixed when the object is built; the type
 * is one of the two constants below.
 */
public class ASC_FileAttachment{

	/**
	 * These constants are public and not final, so any code can reassign them.
	 */
	public static String ATTACHMENT_TYPE_DOCUMENT				= "DOCUMENT_ATTACHMENT";
	public static String ATTACHMENT_TYPE_ANNOTATION				= "ANNOTATION_ATTACHMENT";
	
	// Declare Variables and Objects.
	private String m_strName;
	private String m_strType;
	/**
	 * The array is held by reference, so changes made by the caller to the passed array show
	 * through here.
	 */
	private byte[] m_byteArrData;

	// FileAttachment constructor
	public ASC_FileAttachment(String a_strType)
	{
		m_strType = a_strType;
	}
		
	/**
	 * Returns name of the attachment file.
	 * @return name of the attachment file.
	 */
	public String getName()
	{
		return m_strName;
	}
	
	/**
	 * Sets name of the attachment file.
	 * @param a_strName name to attachment file.
	 */
	public void setName(String a_strName)
	{
		m_strName	= a_strName;
	}

	/**
	 * Returns type of the attachment.
	 * @return attachment type.
	 */
	public String getType()
	{
		return m_strType;
	}
	
	/**
	 * Returns data/content of the attachment file.
	 * @return file content.
	 */
	public byte[] getData()
	{
		return m_byteArrData;
	}
	
	/**
	 * Sets data of the attachment file.
	 * @param a_byteArrData data of the attachment file.
	 */
	public void setData(byte[] a_byteArrData)
	{
		m_byteArrData	= a_byteArrData;
	}
}
