/*
 * Stand-in for the IAIK PKCS#11 provider's PKCS11KeyPairGenerationSpec: the token and the
 * public and private key templates for the provider's KeyPairGenerator (see IAIKPkcs11).
 */
package iaik.pkcs.pkcs11.provider.keypairgenerators;

import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.provider.TokenManager;

import java.security.spec.AlgorithmParameterSpec;

public class PKCS11KeyPairGenerationSpec implements AlgorithmParameterSpec {

	private final TokenManager tokenManager;
	private final PublicKey publicKeyTemplate;
	private final PrivateKey privateKeyTemplate;

	public PKCS11KeyPairGenerationSpec(TokenManager tokenManager, PublicKey publicKeyTemplate,
			PrivateKey privateKeyTemplate, boolean useReadWriteSession, boolean useUserSession) {
		this.tokenManager = tokenManager;
		this.publicKeyTemplate = publicKeyTemplate;
		this.privateKeyTemplate = privateKeyTemplate;
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}

	public PublicKey getPublicKeyTemplate() {
		return publicKeyTemplate;
	}

	public PrivateKey getPrivateKeyTemplate() {
		return privateKeyTemplate;
	}
}
