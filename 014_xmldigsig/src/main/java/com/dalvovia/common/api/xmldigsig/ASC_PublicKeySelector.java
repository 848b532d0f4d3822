/*
 * Chooses the verification key for the JSR 105 XML signature API. It walks the KeyInfo children in
 * document order and returns the first usable key, whether that key comes from a certificate or
 * from a KeyValue.
 */
package com.dalvovia.common.api.xmldigsig;

import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Picks the public key to verify an XML signature with: the key of the certificate in the
 * signature's X509Data, or else the key in its KeyValue.
 */
public class ASC_PublicKeySelector extends KeySelector
{
	public KeySelectorResult select(KeyInfo obj_keyInfo, KeySelector.Purpose obj_purpose,
			AlgorithmMethod obj_method, XMLCryptoContext obj_context) throws KeySelectorException
	{
		if(obj_keyInfo == null){
			throw new KeySelectorException("Cannot find KeyInfo element");
		}
		// The first usable entry wins, so a KeyValue placed before an X509Data is used. An
		// X509Data holding no certificate, such as one with only names or serials, is skipped. The
		// purpose, algorithm and context arguments are not consulted.
		for(Iterator it_keyInfo = obj_keyInfo.getContent().iterator(); it_keyInfo.hasNext();){
			Object obj_data = it_keyInfo.next();
			if(obj_data instanceof X509Data){
				for(Iterator it_x509Data = ((X509Data)obj_data).getContent().iterator(); it_x509Data.hasNext();){
					Object obj_cert = it_x509Data.next();
					if(obj_cert instanceof X509Certificate){
						return new ASC_PublicKeySelectorResult(((X509Certificate)obj_cert).getPublicKey());
					}
				}
			}else if(obj_data instanceof KeyValue){
				try{
					return new ASC_PublicKeySelectorResult(((KeyValue)obj_data).getPublicKey());
				}catch(Exception ex){
					// A failure reading the KeyValue ends the search instead of trying later
					// entries.
					throw new KeySelectorException(ex);
				}
			}
		}
		throw new KeySelectorException("Cannot find a public key in KeyInfo");
	}
}
