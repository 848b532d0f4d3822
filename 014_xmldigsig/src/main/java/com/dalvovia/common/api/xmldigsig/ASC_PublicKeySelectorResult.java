/*
 * Wraps a public key as the javax.xml.crypto KeySelectorResult that a key selector returns.
 */
package com.dalvovia.common.api.xmldigsig;

import java.security.Key;
import java.security.PublicKey;

import javax.xml.crypto.KeySelectorResult;

public class ASC_PublicKeySelectorResult implements KeySelectorResult
{
	private PublicKey m_objPublicKey;
	
	/**
	 * Package-private, so only code in this package can create these results.
	 */
	ASC_PublicKeySelectorResult(PublicKey obj_PublicKey)
	{
		this.m_objPublicKey = obj_PublicKey;
	}

	public Key getKey()
	{
		return this.m_objPublicKey;
	}
}
