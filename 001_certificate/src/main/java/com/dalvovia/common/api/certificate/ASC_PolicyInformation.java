package com.dalvovia.common.api.certificate;

/**
 * One certificate policy read from a certificate template: the policy id and its optional CPS
 * pointer and user notice text.
 */
public class ASC_PolicyInformation
{
    /**
     * All three stay null until set; a policy entry without PolicyData keeps CPS and user notice
     * null, and the certificate then gets no qualifiers.
     */
    private String m_strPolyId = null;
    private String m_strCPS = null;
    private String m_strUserNotice = null;

    public String getPolyId()
    {
        return m_strPolyId;
    }

    public void setPolyId( String a_strPolyId )
    {
        m_strPolyId = a_strPolyId;
    }

    public String getCPS()
    {
        return m_strCPS;
    }

    public void setCPS( String a_strCPS )
    {
        m_strCPS = a_strCPS;
    }

    public String getUserNotice()
    {
        return m_strUserNotice;
    }

    public void setUserNotice( String a_strUserNotice )
    {
        m_strUserNotice = a_strUserNotice;
    }
}
