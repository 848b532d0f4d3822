/*
 * Holds the headers and body of one HTTP request or response. ASC_HttpTransporter builds one from
 * its outgoing headers and body, and another from each completed read. The getters and setters
 * hand over the stored objects themselves, not copies.
 */
package com.dalvovia.common.api.transporter;

import java.util.Properties;

public class ASC_HttpMessage {
    
    
    private Properties m_objHeaders = new Properties();
    
    private byte[] m_byteABody = null;
    
    public ASC_HttpMessage(){
        
    }
    
    public ASC_HttpMessage(Properties a_objHeaders, byte[] a_byteAbody){
        this.m_objHeaders = a_objHeaders;
        this.m_byteABody = a_byteAbody;
    }
    
    /**
     * Null keys or values are dropped because Properties rejects nulls.
     */
    public void setHeader(String a_strKey, String a_strValue){
        if(a_strKey != null && a_strValue != null)
            this.m_objHeaders.setProperty(a_strKey, a_strValue);
    }
    
    public String getHeader(String a_strKey){
        return this.m_objHeaders.getProperty(a_strKey);
    }
    
    public Properties getHeaders() {
        return m_objHeaders;
    }

    public void setHeaders(Properties m_objHeaders) {
        this.m_objHeaders = m_objHeaders;
    }
    
    public void setBody(byte[] a_byteABody){
        this.m_byteABody = a_byteABody;
    }

    public byte[] getBody() {
        return m_byteABody;
    }
    
}
