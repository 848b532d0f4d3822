package com.dalvovia.common.api.email;

/**
 * An object of this class represents a single attachment and its attributes
 */
public class ASC_EmailAttachment
{
    private byte[] m_byteAttachment;
    private String m_strAttachmentName;

    /**
     * Keeps the caller's array itself, so later changes to that array show through getAttachment.
     */
    public void setAttachment(byte[] m_byteAttachment)
    {
            this.m_byteAttachment = m_byteAttachment;
    }
    public byte[] getAttachment()
    {
        return m_byteAttachment;
    }
    public void setAttachmentName(String m_strAttachmentName)
    {
        this.m_strAttachmentName = m_strAttachmentName;
    }
    public String getAttachmentName()
    {
        return m_strAttachmentName;
    }
}
