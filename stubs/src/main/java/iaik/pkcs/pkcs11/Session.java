/*
 * Stand-in for the IAIK PKCS#11 wrapper's Session on the in-memory token (see Token). Secret
 * keys are made by the JDK's KeyGenerator.
 */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.objects.Object;
import iaik.pkcs.pkcs11.objects.SecretKey;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

public class Session {

	private final Token token;
	private Object[] found;
	private int next;

	/** Stand-in internal: sessions are opened by the provider's TokenManager. */
	public Session(Token token) {
		this.token = token;
	}

	public void findObjectsInit(Object template) throws TokenException {
		// Starting a search while one is already under way restarts it here; PKCS#11 answers
		// CKR_OPERATION_ACTIVE.
		found = token.find(template);
		next = 0;
	}

	public Object[] findObjects(int maxObjectCount) throws TokenException {
		if (found == null) {
			throw new TokenException("CKR_OPERATION_NOT_INITIALIZED");
		}
		int end = Math.min(found.length, next + maxObjectCount);
		Object[] result = Arrays.copyOfRange(found, next, end);
		next = end;
		return result;
	}

	public void findObjectsFinal() throws TokenException {
		// With no active search this just clears here; PKCS#11 answers
		// CKR_OPERATION_NOT_INITIALIZED.
		found = null;
	}

	public void destroyObject(Object object) throws TokenException {
		token.destroy(object);
	}

	public Object generateKey(Mechanism mechanism, Object template) throws TokenException {
		SecretKey obj = (SecretKey) template.clone();
		try {
			KeyGenerator generator = KeyGenerator.getInstance(mechanism.getKeyAlgorithm(), "SunJCE");
			Long valueLen = obj.getValueLen().getLongValue();
			if (valueLen != null) {
				generator.init(valueLen.intValue() * 8);
			}
			token.add(obj, generator.generateKey());
		} catch (GeneralSecurityException ex) {
			throw new TokenException("CKR_MECHANISM_INVALID: " + ex);
		}
		return obj;
	}
}
