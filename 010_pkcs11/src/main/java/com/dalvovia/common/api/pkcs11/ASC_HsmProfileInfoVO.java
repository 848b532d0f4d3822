/*
 * Holds the connection settings for one HSM profile: a profile name, slot number, PIN, module and
 * FIPS-mode flag, each exposed through a plain getter and setter.
 */
package com.dalvovia.common.api.pkcs11;

public class ASC_HsmProfileInfoVO {
	private String m_strProfileName;
	private long m_lSlotNo;
	private String m_strPin;
	private String m_strModule;
	private boolean m_bEnableFipsMode;
	
	/**
	 * The FIPS flag is not a constructor argument, so it stays false until setEnableFipsMode is
	 * called.
	 */
	public ASC_HsmProfileInfoVO(String a_strProfileName, long a_lSlotNo,
			String a_strPin, String a_strModule) {
		m_strProfileName = a_strProfileName;
		m_lSlotNo = a_lSlotNo;
		m_strPin = a_strPin;
		m_strModule = a_strModule;
	}

	public String getProfileName() {
		return m_strProfileName;
	}

	public void setProfileName(String a_strProfileName) {
		m_strProfileName = a_strProfileName;
	}

	public void setSlotNo(long m_lSlotNo) {
		this.m_lSlotNo = m_lSlotNo;
	}

	public long getSlotNo() {
		return m_lSlotNo;
	}
	
	public void setPin(String m_strPin) {
		this.m_strPin = m_strPin;
	}

	public String getPin() {
		return m_strPin;
	}

	public void setModule(String m_strModule) {
		this.m_strModule = m_strModule;
	}

	public String getModule() {
		return m_strModule;
	}

	public void setEnableFipsMode(boolean m_bEnableFipsMode) {
		this.m_bEnableFipsMode = m_bEnableFipsMode;
	}

	public boolean getEnableFipsMode() {
		return m_bEnableFipsMode;
	}
	
	/**
	 * Builds a one-line summary of the name, slot and module only; the PIN and the FIPS flag are
	 * left out of the text, so logging this object does not print the PIN.
	 */
	public String toString() {
		StringBuffer strBuffObject = new StringBuffer();
		strBuffObject.append("ASC_HsmProfileInfoVO : [");
		strBuffObject.append("Profile Name: '" + m_strProfileName + "' ");
		strBuffObject.append("Slot: '" + m_lSlotNo + "' ");
		strBuffObject.append("Module: '" + m_strModule + "' ");
		strBuffObject.append("]");
		
		return strBuffObject.toString();
	}
}
