/*
 * Stand-in for the IAIK PKCS#11 provider's RSA, AES and DESede ciphers. "RSA" alone means
 * RSA/ECB/PKCS1Padding, "AES" and "DESede" alone ECB with PKCS5Padding.
 * For a key of the token the JDK's SunJCE cipher works with the JDK key the token keeps; any
 * other key is a software operation for the delegate provider.
 */
package iaik.pkcs.pkcs11.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

class PKCS11Cipher extends CipherSpi {

	private final IAIKPkcs11 provider;
	private final String algorithm;
	private String mode = "ECB";
	private String padding;
	private Cipher cipher;

	PKCS11Cipher(IAIKPkcs11 provider, String algorithm) {
		this.provider = provider;
		this.algorithm = algorithm;
		this.padding = "RSA".equals(algorithm) ? "PKCS1Padding" : "PKCS5Padding";
	}

	private Key engine(Key key) throws InvalidKeyException {
		String transformation = algorithm + "/" + mode + "/" + padding;
		Key jdkKey = IAIKPkcs11.jdkKey(key);
		try {
			// Unlike the real provider, which runs an operation with a token key on the device,
			// this stub runs it in this JVM through SunJCE with the JDK key the token keeps.
			cipher = (jdkKey != null) ? Cipher.getInstance(transformation, "SunJCE")
					: provider.getDelegate().getCipher(transformation);
		} catch (GeneralSecurityException ex) {
			throw new InvalidKeyException(ex);
		}
		return (jdkKey != null) ? jdkKey : key;
	}

	protected void engineSetMode(String mode) {
		this.mode = mode;
	}

	protected void engineSetPadding(String padding) {
		this.padding = padding;
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		Key engineKey = engine(key);
		cipher.init(opmode, engineKey, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		Key engineKey = engine(key);
		cipher.init(opmode, engineKey, params, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		Key engineKey = engine(key);
		cipher.init(opmode, engineKey, params, random);
	}

	protected int engineGetBlockSize() {
		return (cipher == null) ? 0 : cipher.getBlockSize();
	}

	protected int engineGetOutputSize(int inputLen) {
		return cipher.getOutputSize(inputLen);
	}

	protected byte[] engineGetIV() {
		return (cipher == null) ? null : cipher.getIV();
	}

	protected AlgorithmParameters engineGetParameters() {
		return (cipher == null) ? null : cipher.getParameters();
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		return cipher.update(input, inputOffset, inputLen);
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {
		return cipher.update(input, inputOffset, inputLen, output, outputOffset);
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		return (input == null) ? cipher.doFinal() : cipher.doFinal(input, inputOffset, inputLen);
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
	}
}
