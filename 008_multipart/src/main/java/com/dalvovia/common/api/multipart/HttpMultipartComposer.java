/*
 * Builds and sends a multipart request through a ClientHttpRequest created over the given
 * connection. Header setters write straight to the connection. Each setParameter overload wraps
 * its byte array in a ByteArrayInputStream, or passes a plain value, to the matching
 * ClientHttpRequest overload. send hands the final step to that same request object.
 */
package com.dalvovia.common.api.multipart;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class HttpMultipartComposer {
	private HttpConnection m_objConnection = null;
	private ClientHttpRequest m_objClientHttpRequest = null;

	public HttpMultipartComposer(HttpConnection a_objConnection) throws Exception {
		this.m_objConnection = a_objConnection;
		m_objClientHttpRequest = new ClientHttpRequest(m_objConnection);
	}
	
	public void setContentLength(int a_iContentLength) {
		// The length is written as decimal text, so 1024 becomes "1024".
		this.m_objConnection.setHeader("Content-Length", a_iContentLength + "");
	}
	
	public void setHeaders(Properties a_objPropHeaders) {
		// keys lists only the entries stored directly in this Properties, not its defaults; a
		// value that is not a String throws ClassCastException.
		Enumeration obj_enum = a_objPropHeaders.keys();
		String str_key;

		while (obj_enum.hasMoreElements()) {
			str_key = (String) obj_enum.nextElement();
			m_objConnection.setHeader(str_key, (String) a_objPropHeaders.get(str_key));
		}
	}

	/**
	 * A null array throws NullPointerException when the stream is created.
	 */
	public void setParameter(String a_strName, String a_strFileName, byte[] a_bArrData) throws Exception {
		m_objClientHttpRequest.setParameter(a_strName, a_strFileName, new ByteArrayInputStream(a_bArrData));
	}

	public void setParameter(String a_strName, Properties a_objParameters, byte[] a_bArrData) throws Exception {
		m_objClientHttpRequest.setParameter(a_strName, a_objParameters, new ByteArrayInputStream(a_bArrData));
	}

	public void setParameter(String a_strName, String a_strValue) throws Exception {
		m_objClientHttpRequest.setParameter(a_strName, a_strValue);
	}

	public void setParameter(String a_strName, String a_strFileName, byte[] a_bArrData, String a_contentType) throws Exception {
		m_objClientHttpRequest.setParameter(a_strName, a_strFileName, new ByteArrayInputStream(a_bArrData), a_contentType);
	}

	public void setParameter(String a_strName, byte[] a_bArrData, String a_contentType) throws Exception {
		m_objClientHttpRequest.setParameter(a_strName, new ByteArrayInputStream(a_bArrData), a_contentType);
	}


	public void send() throws Exception {
		m_objClientHttpRequest.send();
	}
}
