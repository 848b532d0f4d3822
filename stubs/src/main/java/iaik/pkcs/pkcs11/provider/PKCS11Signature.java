/*
 * Stand-in for the IAIK PKCS#11 provider's RSA and ECDSA signatures: for a key of the token the
 * JDK (SunRsaSign, SunEC) signs or verifies with the JDK key the token keeps; any other key is a
 * software operation for the delegate provider.
 */
package iaik.pkcs.pkcs11.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

class PKCS11Signature extends SignatureSpi {

	private final IAIKPkcs11 provider;
	private final String algorithm;
	private Signature signature;

	PKCS11Signature(IAIKPkcs11 provider, String algorithm) {
		this.provider = provider;
		this.algorithm = algorithm;
	}

	private Key engine(Key key) throws InvalidKeyException {
		Key jdkKey = IAIKPkcs11.jdkKey(key);
		try {
			signature = (jdkKey == null) ? provider.getDelegate().getSignature(algorithm)
					: Signature.getInstance(algorithm, algorithm.endsWith("ECDSA") ? "SunEC" : "SunRsaSign");
		} catch (GeneralSecurityException ex) {
			throw new InvalidKeyException(ex);
		}
		return (jdkKey != null) ? jdkKey : key;
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		Key engineKey = engine(privateKey);
		signature.initSign((PrivateKey) engineKey);
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		Key engineKey = engine(publicKey);
		signature.initVerify((PublicKey) engineKey);
	}

	protected void engineUpdate(byte b) throws SignatureException {
		signature.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		signature.update(b, off, len);
	}

	protected byte[] engineSign() throws SignatureException {
		return signature.sign();
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		return signature.verify(sigBytes);
	}

	@Deprecated
	protected void engineSetParameter(String param, Object value) {
		throw new InvalidParameterException("No parameters");
	}

	@Deprecated
	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException("No parameters");
	}
}
