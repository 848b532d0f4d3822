/*
 * Stand-in for the software ECC provider named "IAIK_ECC" that a DelegateProvider asks for. It
 * serves BouncyCastle 1.45's ECDSA engines (key factory, key pair generator, signatures,
 * parameters). IAIKPkcs11 adds it to the JCA when missing.
 */
package iaik.pkcs.pkcs11.provider;

import java.security.Provider;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

class ECCProvider extends Provider {

	private static final long serialVersionUID = 1L;

	ECCProvider() {
		super("IAIK_ECC", "1.0", "ECDSA (stand-in over BouncyCastle)");
		for (Map.Entry<Object, Object> entry : new BouncyCastleProvider().entrySet()) {
			if (String.valueOf(entry.getKey()).toUpperCase().contains("ECDSA")) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}
}
