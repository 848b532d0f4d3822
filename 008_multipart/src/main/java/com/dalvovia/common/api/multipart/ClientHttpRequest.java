/*
 * Writes a multipart/form-data request body to an HttpConnection, one part per setParameter call.
 * The constructor sets the Content-Type header with the boundary before anything is written. The
 * output stream is opened lazily by the first write, and every later write reuses it. Each part is
 * a delimiter line, a Content-Disposition line, optional part headers, a blank line, then the data
 * and a CRLF. send() writes the closing delimiter, flushes and closes the stream, so every
 * setParameter call has to come before it.
 */
package com.dalvovia.common.api.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;

/**
 * Writes a multipart/form-data request body to an HttpConnection: the content type with its
 * boundary is set when the request is made, each parameter is written as one part, and send()
 * writes the closing boundary and closes the output stream.
 */
public class ClientHttpRequest {
	/**
	 * Holds both the header target and the source of the output stream; it is fixed for the life
	 * of the request.
	 */
	private HttpConnection m_objConnection = null;
	private OutputStream m_objOutputStream = null;
	/**
	 * Four dashes plus the 32 hex digits of a random UUID with its dashes removed, 36 characters
	 * in all. Being random, it is very unlikely to occur inside part data.
	 */
	private String m_strBoundary = "----" + UUID.randomUUID().toString().replace("-", "");

	public ClientHttpRequest(HttpConnection a_objConnection) {
		this.m_objConnection = a_objConnection;
		// The header has to be in place before write() first calls getOutputStream, because a
		// connection's headers go out ahead of its body.
		m_objConnection.setHeader("Content-Type", "multipart/form-data; boundary=" + m_strBoundary);
	}

	private void write(String a_strText) throws IOException {
		// The stream is opened on first use, so a request with no parts never opens it through
		// write().
		if (m_objOutputStream == null)
			m_objOutputStream = m_objConnection.getOutputStream();
		// All text, including names, headers and plain values, is sent as UTF-8 bytes.
		m_objOutputStream.write(a_strText.getBytes(StandardCharsets.UTF_8));
	}

	// boundary and Content-Disposition of a part; its other headers follow
	private void writePartStart(String a_strName, String a_strFileName) throws IOException {
		write("--" + m_strBoundary + "\r\n");
		// The filename clause is added only when a file name is given. Names are placed between
		// quotes exactly as passed.
		write("Content-Disposition: form-data; name=\"" + a_strName + "\"" + (a_strFileName == null ? "" : "; filename=\"" + a_strFileName + "\"") + "\r\n");
	}

	private void writePartData(InputStream a_objData) throws IOException {
		// This blank line ends the part headers. The CRLF after the data comes before the next
		// delimiter and is not part of the data.
		write("\r\n");
		// transferTo copies until the input ends and does not close it, so the caller still owns
		// the input stream.
		a_objData.transferTo(m_objOutputStream);
		write("\r\n");
	}

	public void setParameter(String a_strName, String a_strValue) throws IOException {
		writePartStart(a_strName, null);
		// A plain field has no Content-Type header. The blank line and the value are written in a
		// single call.
		write("\r\n" + a_strValue + "\r\n");
	}

	public void setParameter(String a_strName, String a_strFileName, InputStream a_objData) throws IOException {
		// The type is guessed from the file name's extension; "notes.txt" gives "text/plain". When
		// nothing is found, it falls back to application/octet-stream.
		String str_contentType = URLConnection.guessContentTypeFromName(a_strFileName);
		setParameter(a_strName, a_strFileName, a_objData, str_contentType == null ? "application/octet-stream" : str_contentType);
	}

	public void setParameter(String a_strName, String a_strFileName, InputStream a_objData, String a_strContentType) throws IOException {
		writePartStart(a_strName, a_strFileName);
		write("Content-Type: " + a_strContentType + "\r\n");
		writePartData(a_objData);
	}

	public void setParameter(String a_strName, InputStream a_objData, String a_strContentType) throws IOException {
		// A null file name leaves the filename clause out of Content-Disposition.
		setParameter(a_strName, null, a_objData, a_strContentType);
	}

	// each property is written as a part header
	public void setParameter(String a_strName, Properties a_objHeaders, InputStream a_objData) throws IOException {
		writePartStart(a_strName, null);
		// propertyNames enumerates in hash order, defaults included, so the order of part headers
		// is not fixed.
		Enumeration obj_enum = a_objHeaders.propertyNames();
		while (obj_enum.hasMoreElements()) {
			String str_key = (String) obj_enum.nextElement();
			write(str_key + ": " + a_objHeaders.getProperty(str_key) + "\r\n");
		}
		writePartData(a_objData);
	}

	public void send() throws IOException {
		// The closing delimiter is the boundary with a trailing "--". Closing the stream completes
		// the request body.
		write("--" + m_strBoundary + "--\r\n");
		m_objOutputStream.flush();
		m_objOutputStream.close();
	}
}
