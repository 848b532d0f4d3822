/*
 * Parses a multipart/form-data body as soon as the parser is built, since both constructors call
 * parse. It reads Content-Type and Content-Length from the connection and splits the input stream
 * into parts with a MultipartStream. Each part is stored as FormData in one shared table keyed by
 * its field name. The accessors then look parts up by that name. The buffer size is read only
 * once, during construction.
 */
package com.dalvovia.common.api.multipart;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class HttpMultiPartParser {
	private Hashtable m_htParameters = new Hashtable();
	private HttpConnection m_objConnection = null;
	private int m_iBufferSize = 4096;
	private ProgressNotifier m_objProgressNotifier;

	public HttpMultiPartParser(HttpConnection a_objConnection) throws Exception {
		this.m_objConnection = a_objConnection;
		parse();
	}

	public HttpMultiPartParser(HttpConnection a_objConnection, ProgressNotifier a_objProgressNotifier) throws Exception {
		this.m_objConnection = a_objConnection;
		this.m_objProgressNotifier = a_objProgressNotifier;
		parse();
	}

	public String getHeader(String a_strHeader) {
		return m_objConnection.getHeader(a_strHeader);
	}

	private FormData getFormData(String a_strKey) {
		return (FormData) m_htParameters.get(a_strKey);
	}

	/**
	 * Returns the live table itself, so changes made by callers show up in later lookups.
	 */
	public Hashtable getAllFormData() {
		return m_htParameters;
	}

	public byte[] getData(String a_strKey) {
		if (getFormData(a_strKey) != null)
			return getFormData(a_strKey).getData();
		return null;
	}

	public String getContentType(String a_strKey) {
		// Unlike getData, there is no null check here, so an unknown key throws
		// NullPointerException; getFileName behaves the same way.
		return getFormData(a_strKey).getType();
	}

	public String getFileName(String a_strKey) {
		return getFormData(a_strKey).getFileName();
	}

	public void setBufferSize(int a_iBufferSize) {
		m_iBufferSize = a_iBufferSize;
	}

	private void parse() throws Exception {
		String[] arr_strTemp;
		InputStream obj_inputStream = null;
		String str_contentType = getHeader("Content-Type");
		String str_contentLength = getHeader("Content-Length");

		if (m_objProgressNotifier != null) {
			// new Integer throws NumberFormatException when Content-Length is missing or not a
			// number, but only when a notifier was given.
			m_objProgressNotifier.setTotalSize(new Integer(str_contentLength));
		}

		obj_inputStream = m_objConnection.getInputStream();

		int i_boundaryIndex = str_contentType.indexOf("boundary=");

		// skip past "boundary=" (9 characters)
		byte[] b_arrBoundary = str_contentType.substring(i_boundaryIndex + 9).getBytes();

		// For "multipart/form-data; boundary=abc" the boundary bytes are "abc", and they are split
		// with the current buffer size.
		MultipartStream obj_multipartStream = new MultipartStream(obj_inputStream, b_arrBoundary, m_iBufferSize);

		obj_multipartStream.setProgressNotifier(m_objProgressNotifier);

		// If there is no first part, the loop never runs and the table stays empty.
		boolean b_nextPart = obj_multipartStream.skipPreamble();

		FormData obj_formData = null;
		String str_id = null;

		while (b_nextPart) {
			obj_formData = new FormData();

			String multipartHeaders = obj_multipartStream.readHeaders();

			multipartHeaders = multipartHeaders.trim();

			String arr_strHeaderParts[] = multipartHeaders.split("\r\n");

			// Requires this exact first header, so for `Content-Disposition: form-data; name="f";
			// filename="a.txt"` the first piece is ` name="f"`. Cutting 6 characters leaves `"f"`,
			// and dropping the quotes gives f.
			String str_temp = arr_strHeaderParts[0].substring("Content-Disposition: form-data;".length());
			arr_strTemp = str_temp.split(";");

			str_id = arr_strTemp[0].substring("name=\"".length());
			str_id = str_id.replaceAll("\"", "");

			if (arr_strTemp != null && arr_strTemp.length > 1) {
				obj_formData.setFileName(arr_strTemp[1].substring("filename=\"".length()).replaceAll("\"", ""));
			}

			if (arr_strHeaderParts.length > 1) {
				String str_key;
				Properties obj_properties = new Properties();

				for (int i = 1; i < arr_strHeaderParts.length; i++) {

					// Splits each later header at its first colon; a header line with no colon
					// throws StringIndexOutOfBoundsException.
					str_key = arr_strHeaderParts[i].substring(0, arr_strHeaderParts[i].indexOf(":"));

					if (str_key.trim().startsWith("Content-Type")) {
						// Skips "Content-Type:" plus one character, assuming a single space, so
						// "Content-Type: image/png" becomes "image/png".
						obj_formData.setType(arr_strHeaderParts[i].substring(("Content-Type:").length() + 1));
					} else {
						obj_properties.put(str_key, arr_strHeaderParts[i].substring(arr_strHeaderParts[i].indexOf(":") + 2));
					}
				}

				// Properties are set only when a part has headers after Content-Disposition.
				obj_formData.setProperties(obj_properties);
			}

			ByteArrayOutputStream data = new ByteArrayOutputStream();

			obj_multipartStream.readBodyData(data);

			obj_formData.setData(data.toByteArray());
			// A later part with the same name replaces the earlier entry.
			m_htParameters.put(str_id, obj_formData);
			b_nextPart = obj_multipartStream.readBoundary();
		}
	}
}
