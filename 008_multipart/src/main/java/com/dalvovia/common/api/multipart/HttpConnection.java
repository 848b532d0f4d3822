/*
 * Exposes a connection's headers and raw input and output streams, through which the multipart
 * parser reads and the composer sets headers.
 */
package com.dalvovia.common.api.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpConnection {
	public void setHeader(String key, String value);

	public String getHeader(String key);

	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

}
