package com.dalvovia.common.api.email;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.IaikProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * This class is a subclass of the IAIK provider which implements the Security Engine.
 * It overrides the calculateSignatureFromSignedAttributes method of the parent class
 * to compute the signature of the signed attributes through a JCA Signature instance.
 */
public class ASC_CMSSecurityProvider extends IaikProvider
{
    /**
     * This method overrides calculateSignatureFromSignedAttributes method of parent
     * class to compute the signed attributes' signature.
     *
     * @param a_objSignatureAlgorithm AlgorithmID of signature algorithm (e.g. RSA).
     * @param a_objDigestAlgorithm AlgorithmID of message digest (e.g. SHA-1).
     * @param a_objPrivateKey The private key used for signing.
     * @param a_byteSignedAttributes Encoded Signed Attributes.
     *
     * @return The calculated signature.
     */
	public byte[] calculateSignatureFromSignedAttributes(
		AlgorithmID a_objSignatureAlgorithm, AlgorithmID a_objDigestAlgorithm,
		PrivateKey a_objPrivateKey, byte[] a_byteSignedAttributes)
	throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{
		// The println calls run on every signing and go to standard output, not to a logger.
		System.out.println("Using ASC_CMSSecurityProvider ...");

		System.out.println("Signature Algorithm : " + a_objSignatureAlgorithm.getImplementationName());
		System.out.println("Digest Algorithm    : " + a_objDigestAlgorithm.getImplementationName());

		// get Signature instance for "<digest>with<signature>" algorithm name
		Signature obj_signature = Signature.getInstance(
			a_objDigestAlgorithm.getImplementationName() + "with" + a_objSignatureAlgorithm.getImplementationName());
		// The name above is the digest name, then "with", then the signature name. A digest named
		// "SHA256" and a signature named "RSA" give "SHA256withRSA"; a name no installed provider
		// knows throws NoSuchAlgorithmException.
		obj_signature.initSign(a_objPrivateKey);
		// Only the encoded signed attributes are signed, not the message content. A new Signature
		// per call keeps one signing from affecting the next.
		obj_signature.update(a_byteSignedAttributes);

		// create signature
		return obj_signature.sign();
	}
}
