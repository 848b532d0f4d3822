/*
 * Executes one Apache HttpClient request on its own thread and keeps the outcome for a polling
 * caller: the status code, headers, body bytes, or the exception that stopped it. run sends the
 * request with the given or a new context, records the status and headers, and may ask an
 * ASC_RevocationProvider about the server's TLS chain before reading the body in blocks. The
 * volatile finished flag is written last on both the success path and the failure path, so results
 * read after isThreadStopped returns true are complete.
 */
package com.dalvovia.common.api.transporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Properties;

import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.impl.client.CloseableHttpClient;

public class ASC_ReadResponseThread extends Thread
{
    private volatile boolean m_bIsThreadFinished = false;

    /**
     * Filled in place by run; a repeated header name keeps only its last value because setProperty
     * overwrites.
     */
    private final Properties m_objHeaders = new Properties();
    private byte[] m_arrByteData = null;
    private int m_iBufferSize = 512 * 1024; // 512 kb
    /**
     * Stays at ASC_HttpTransporter.INTERNAL_SERVER_ERROR when execute throws before a status line
     * arrives.
     */
    private int m_iStatusCode = ASC_HttpTransporter.INTERNAL_SERVER_ERROR;
    private Exception m_objException = null;
    private ASC_RevocationProvider m_objRevocationManager = null;
    private final CloseableHttpClient m_objHttpClient;
    private HttpClientContext m_mHttpContext;
    private HttpRequestBase m_HttpRequestBase;

    public ASC_ReadResponseThread (CloseableHttpClient a_objHttpClient)
    {
        m_objHttpClient = a_objHttpClient;
    }
    
    public ASC_ReadResponseThread (CloseableHttpClient httpClient, HttpRequestBase httpRequestBase)
    {
        m_objHttpClient = httpClient;
        m_HttpRequestBase = httpRequestBase;
    }
    
    public ASC_ReadResponseThread (CloseableHttpClient httpClient, HttpRequestBase httpRequestBase, HttpClientContext httpContext)
    {
        m_objHttpClient = httpClient;
        m_HttpRequestBase = httpRequestBase;
        m_mHttpContext = httpContext;
    }
    
    
    public void setCheckServerRevocation(ASC_RevocationProvider a_objRevocationProvider) 
    {
        m_objRevocationManager = a_objRevocationProvider;  
    } 
    
    public int getHttpResponseCode()
    {
        return m_iStatusCode;
    }

    public Exception getException()
    {
        return m_objException;
    }

    public byte[] getResponseBody()
    {
        return m_arrByteData;
    }

    public Properties getResponseHeaders()
    {
        return m_objHeaders;
    }

    public boolean isThreadStopped()
    {
        return m_bIsThreadFinished;
    }

    /**
     * Set this before start so that run uses the value when it reads the body.
     */
    public void setBufferSize(int a_iSize)
    {
        m_iBufferSize = a_iSize;
    }

    public int getBufferSize()
    {
        return m_iBufferSize;
    }

    @Override
    public void run() {
        try {
        	 
        	CloseableHttpResponse response;
        	
        	// A caller-supplied context is reused so its settings apply, and otherwise a new one
        	// is created; either way, this context later yields the connection for the TLS check.
        	if(m_mHttpContext==null)
        	{
        		m_mHttpContext = HttpClientContext.create();
        	}
        	response = m_objHttpClient.execute(m_HttpRequestBase, m_mHttpContext);
        	
            
            m_iStatusCode = response.getStatusLine().getStatusCode();
            Header[] obj_headers = response.getAllHeaders();
            if (obj_headers != null && obj_headers.length > 0)
            {
                for (Header obj_header : obj_headers)
                {
                    m_objHeaders.setProperty(obj_header.getName(), obj_header.getValue());
                }
            }
            
            // Runs after the status and headers are stored but before the body is read, while the
            // connection is still held: the hook gets the chain the server presented in this TLS
            // session, and is not asked without one. A revoked chain therefore leaves the body null.
            SSLSession objSslSession = m_objRevocationManager == null ? null : m_mHttpContext.getConnection(ManagedHttpClientConnection.class).getSSLSession();
            if(objSslSession!=null)
            {
                Certificate[] arrPeerCerts = objSslSession.getPeerCertificates();
                // Arrays.copyOf with X509Certificate[].class retypes the peer certificates; it
                // throws ArrayStoreException if any certificate is not X.509, and that lands in
                // the catch.
                X509Certificate[] arrServerChain = Arrays.copyOf(arrPeerCerts, arrPeerCerts.length, X509Certificate[].class);
                if(m_objRevocationManager.isRevoked(arrServerChain))
                {
                    // Element 0 is the server's own certificate, because the TLS peer chain starts
                    // with it.
                    throw new Exception ("SSL server certificate is revoked : " + arrServerChain[0].getSubjectDN().toString());            	
                }
            }
            
            // A response without an entity leaves the body null rather than empty.
            InputStream objInputStream = response.getEntity() == null ? null : response.getEntity().getContent();
            
            
            if (objInputStream != null)
            {
                m_arrByteData = getBytesFromInputStream(objInputStream, m_iBufferSize);
            }
            
            m_bIsThreadFinished = true;
            
        }
        catch(Exception ex) {
        	// Any failure, including a revoked chain, ends here: the body stays null, and the
        	// status keeps whatever was stored before the throw.
        	m_objException = ex;
        	m_bIsThreadFinished = true;
        	return;
        }
    }
    
    /**
     * Copies the stream into memory a_iblockSize bytes at a time and closes it. Example: a
     * 1,200,000-byte body with the default 524,288 needs at least three reads and returns all
     * 1,200,000 bytes. A zero or negative block size fails when the BufferedInputStream is built.
     */
    public byte[] getBytesFromInputStream(InputStream is, int a_iblockSize) throws Exception
	{
		BufferedInputStream bis = new BufferedInputStream(is, a_iblockSize);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(a_iblockSize);
		BufferedOutputStream bos = new BufferedOutputStream(baos, a_iblockSize);

		byte[] byte_Buffer = new byte[a_iblockSize];
		
		int i_byteRead = bis.read(byte_Buffer, 0, a_iblockSize);
		
		while (i_byteRead != -1)
		{
			bos.write(byte_Buffer, 0, i_byteRead);
			i_byteRead = bis.read(byte_Buffer, 0, a_iblockSize);
		}
		
		// Flushing bos moves its last buffered block into baos before toByteArray reads it.
		bos.flush();
		baos.flush();
		
		bis.close();
		bos.close();
		
		return baos.toByteArray();
	}
    
   
   private String readResponseContents(InputStream is) throws Exception 
	{    
	    
		StringBuilder total = new StringBuilder();
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	    String line;
	    	while ((line = rd.readLine()) != null) 
	    	{
	    		total.append(line);
	    	}
	    return total.toString();
	}
}
