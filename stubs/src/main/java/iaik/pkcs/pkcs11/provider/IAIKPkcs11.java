/*
 * Stand-in for the IAIK PKCS#11 provider. Built from the properties PKCS11_NATIVE_MODULE (the key
 * of the in-memory device, see iaik.pkcs.pkcs11.Module), SLOT_ID and DELEGATE_PROVIDER (the
 * DelegateProvider class for software operations); other properties are not used. It serves the
 * key store PKCS11KeyStore, KeyPairGenerator RSA and ECDSA (with a PKCS11KeyPairGenerationSpec),
 * KeyFactory ECDSA, Cipher RSA (meaning RSA/ECB/PKCS1Padding), AES and DESede, HMAC Macs and
 * RSA / ECDSA signatures. For keys of the token the engines hand on to the JDK (SunJCE,
 * SunRsaSign, SunEC) with the JDK key the token keeps; for other keys to the delegate provider.
 * The "IAIK" and "IAIK_ECC" providers a delegate asks for are added to the JCA when missing (see
 * ECCProvider).
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11Key;

import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Properties;

public class IAIKPkcs11 extends Provider {

	private static final long serialVersionUID = 1L;
	private static int instances;

	private final Properties properties;
	private final transient DelegateProvider delegate;
	private transient TokenManager tokenManager;

	public IAIKPkcs11(Properties properties) {
		super(nextName(), "1.0", "PKCS#11 provider (stand-in on an in-memory token)");
		this.properties = properties;
		String delegateClass = properties.getProperty("DELEGATE_PROVIDER");
		try {
			delegate = (delegateClass == null) ? null
					: (DelegateProvider) Class.forName(delegateClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IAIKPkcs11Exception("Could not instantiate delegate provider: " + ex);
		}
		if (Security.getProvider("IAIK") == null) {
			Security.addProvider(new iaik.security.provider.IAIK());
		}
		if (Security.getProvider("IAIK_ECC") == null) {
			Security.addProvider(new ECCProvider());
		}
		putService(new Engine("KeyStore", "PKCS11KeyStore"));
		putService(new Engine("KeyPairGenerator", "RSA", "RSA/X9.31"));
		putService(new Engine("KeyPairGenerator", "ECDSA", "EC"));
		putService(new Engine("KeyFactory", "ECDSA"));
		putService(new Engine("Cipher", "RSA"));
		putService(new Engine("Cipher", "AES"));
		putService(new Engine("Cipher", "DESede"));
		for (String digest : new String[] { "SHA1", "SHA256", "SHA384", "SHA512" }) {
			putService(new Engine("Mac", "Hmac" + digest));
		}
		for (String digest : new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" }) {
			putService(new Engine("Signature", digest + "withRSA"));
			putService(new Engine("Signature", digest + "withECDSA"));
		}
		initialize();
	}

	private static synchronized String nextName() {
		return "IAIK_PKCS11_" + (++instances);
	}

	/** (Re-)opens the token of the configured module and slot with a new token manager. */
	public void initialize() {
		String module = properties.getProperty("PKCS11_NATIVE_MODULE");
		String slotId = properties.getProperty("SLOT_ID");
		try {
			Module obj_module = Module.getInstance(module);
			obj_module.initialize(null);
			for (Slot slot : obj_module.getSlotList(true)) {
				if (slotId == null || Long.parseLong(slotId) == slot.getSlotID()) {
					tokenManager = new TokenManager(slot.getToken());
					return;
				}
			}
		} catch (TokenException ex) {
			throw new IAIKPkcs11Exception("Could not initialize module '" + module + "': " + ex.getMessage());
		}
		throw new IAIKPkcs11Exception("No slot with ID " + slotId + " in module '" + module + "'");
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}

	public static boolean isIAIKPkcs11Provider(Provider provider) {
		return provider instanceof IAIKPkcs11;
	}

	DelegateProvider getDelegate() {
		if (delegate == null) {
			throw new IAIKPkcs11Exception("No DELEGATE_PROVIDER configured for software operations");
		}
		return delegate;
	}

	/** The JDK key the token keeps for a key of the token, or null for any other key. */
	static Key jdkKey(Key key) {
		return (key instanceof IAIKPKCS11Key) ? ((IAIKPKCS11Key) key).getJdkKey() : null;
	}

	/** A service whose engine gets this provider. */
	private final class Engine extends Provider.Service {

		Engine(String type, String algorithm, String... aliases) {
			super(IAIKPkcs11.this, type, algorithm, IAIKPkcs11.class.getName(), Arrays.asList(aliases), null);
		}

		public Object newInstance(Object constructorParameter) {
			switch (getType()) {
			case "KeyStore":
				return new PKCS11KeyStore(IAIKPkcs11.this);
			case "KeyPairGenerator":
				return new PKCS11KeyPairGenerator();
			case "KeyFactory":
				return new PKCS11KeyFactory(IAIKPkcs11.this, getAlgorithm());
			case "Cipher":
				return new PKCS11Cipher(IAIKPkcs11.this, getAlgorithm());
			case "Mac":
				return new PKCS11Mac(IAIKPkcs11.this, getAlgorithm());
			default:
				return new PKCS11Signature(IAIKPkcs11.this, getAlgorithm());
			}
		}
	}
}
