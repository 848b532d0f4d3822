package com.dalvovia.common.api.multipart;

import java.util.Properties;

/**
 * One part of a multipart/form-data request as read by HttpMultiPartParser: its file name and
 * content type (null when the part has none), its other part headers and its data.
 */
public class FormData {
	/**
	 * All fields stay null until set.
	 */
	private String m_strFileName = null;
	private String m_strType = null;
	private Properties m_objProperties = null;
	private byte[] m_bArrData = null;

	public String getFileName() {
		return m_strFileName;
	}

	public void setFileName(String a_strFileName) {
		m_strFileName = a_strFileName;
	}

	public String getType() {
		return m_strType;
	}

	public void setType(String a_strType) {
		m_strType = a_strType;
	}

	public Properties getProperties() {
		return m_objProperties;
	}

	public void setProperties(Properties a_objProperties) {
		m_objProperties = a_objProperties;
	}

	/**
	 * This returns the array that was set, not a copy, so changes through it are seen by every
	 * holder.
	 */
	public byte[] getData() {
		return m_bArrData;
	}

	public void setData(byte[] a_bArrData) {
		m_bArrData = a_bArrData;
	}
}
