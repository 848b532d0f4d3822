/*
 * Stand-in for the IAIK PKCS#11 provider's HMAC engines. For a secret key of the token the JDK's
 * SunJCE Mac works with the JDK key the token keeps; any other key is a software operation for
 * the delegate provider.
 */
package iaik.pkcs.pkcs11.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

class PKCS11Mac extends MacSpi {

	private final IAIKPkcs11 provider;
	private final String algorithm;
	private Mac mac;

	PKCS11Mac(IAIKPkcs11 provider, String algorithm) {
		this.provider = provider;
		this.algorithm = algorithm;
	}

	protected int engineGetMacLength() {
		return (mac == null) ? 0 : mac.getMacLength();
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		Key jdkKey = IAIKPkcs11.jdkKey(key);
		try {
			mac = (jdkKey != null) ? Mac.getInstance(algorithm, "SunJCE") : provider.getDelegate().getMac(algorithm);
		} catch (GeneralSecurityException ex) {
			throw new InvalidKeyException(ex);
		}
		mac.init((jdkKey != null) ? jdkKey : key, params);
	}

	protected void engineUpdate(byte input) {
		mac.update(input);
	}

	protected void engineUpdate(byte[] input, int offset, int len) {
		mac.update(input, offset, len);
	}

	protected byte[] engineDoFinal() {
		return mac.doFinal();
	}

	protected void engineReset() {
		if (mac != null) {
			mac.reset();
		}
	}
}
