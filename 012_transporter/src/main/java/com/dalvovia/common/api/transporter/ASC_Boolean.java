/*
 * Mutable boolean holder; the volatile field makes a value set by one thread visible to another
 * thread that polls it.
 */
package com.dalvovia.common.api.transporter;

public class ASC_Boolean {
	private volatile boolean m_bvalue;

	public ASC_Boolean(boolean a_bValue) {
		m_bvalue = a_bValue;
	}

	public boolean getValue() {
		return m_bvalue;
	}

	public void setValue(boolean a_bValue) {
		m_bvalue = a_bValue;
	}

	@Override
	public String toString() {
		return "" + m_bvalue;
	}
}
