/*
 * Stand-in for the IAIK PKCS#11 provider's RSA and ECDSA key pair generators: the JDK (SunRsaSign,
 * SunEC) makes the pair from the templates of a PKCS11KeyPairGenerationSpec; copies of the
 * templates, with the RSA public key's modulus and exponent filled in, go on the token with it.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.objects.ECDSAPublicKey;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.provider.keypairgenerators.PKCS11KeyPairGenerationSpec;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PublicKey;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObjectIdentifier;

class PKCS11KeyPairGenerator extends KeyPairGeneratorSpi {

	private PKCS11KeyPairGenerationSpec spec;

	public void initialize(int keysize, SecureRandom random) {
		throw new InvalidParameterException("A PKCS11KeyPairGenerationSpec is needed");
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(params instanceof PKCS11KeyPairGenerationSpec)) {
			throw new InvalidAlgorithmParameterException("A PKCS11KeyPairGenerationSpec is needed");
		}
		spec = (PKCS11KeyPairGenerationSpec) params;
	}

	public KeyPair generateKeyPair() {
		if (spec == null) {
			throw new IllegalStateException("Not initialized");
		}
		PublicKey publicKey = (PublicKey) spec.getPublicKeyTemplate().clone();
		PrivateKey privateKey = (PrivateKey) spec.getPrivateKeyTemplate().clone();
		KeyPair jdkPair;
		try {
			if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey rsaKey = (RSAPublicKey) publicKey;
				byte[] exponent = rsaKey.getPublicExponent().getByteArrayValue();
				// Unlike the real generator, which has the token create the pair so that the
				// private key stays on the device, this stub has the JDK create the pair in this
				// JVM; the token then only keeps the JDK keys beside the template copies.
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
				generator.initialize(new RSAKeyGenParameterSpec(rsaKey.getModulusBits().getLongValue().intValue(),
						(exponent == null) ? RSAKeyGenParameterSpec.F4 : new BigInteger(1, exponent)));
				jdkPair = generator.generateKeyPair();
				java.security.interfaces.RSAPublicKey jdkKey = (java.security.interfaces.RSAPublicKey) jdkPair.getPublic();
				rsaKey.getModulus().setByteArrayValue(jdkKey.getModulus().toByteArray());
				rsaKey.getPublicExponent().setByteArrayValue(jdkKey.getPublicExponent().toByteArray());
			} else {
				String curve = ((DERObjectIdentifier) ASN1Object.fromByteArray(
						((ECDSAPublicKey) publicKey).getEcdsaParams().getByteArrayValue())).getId();
				KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "SunEC");
				generator.initialize(new ECGenParameterSpec(curve));
				jdkPair = generator.generateKeyPair();
			}
		} catch (Exception ex) {
			throw new IAIKPkcs11Exception("Key pair generation failed: " + ex);
		}
		spec.getTokenManager().getToken().add(publicKey, jdkPair.getPublic());
		spec.getTokenManager().getToken().add(privateKey, jdkPair.getPrivate());
		return new KeyPair(IAIKPKCS11PublicKey.create(spec.getTokenManager(), publicKey),
				new IAIKPKCS11PrivateKey(spec.getTokenManager(), privateKey));
	}
}
