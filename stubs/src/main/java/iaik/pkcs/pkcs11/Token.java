/*
 * Stand-in for the IAIK PKCS#11 wrapper's Token: a plain in-memory token. It holds the objects
 * (see the objects package) and, beside each key object, the key the JDK made for it. The user
 * PIN is set by the first user login (like a freshly initialised token); later logins must give
 * the same PIN.
 */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.objects.Object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Token {

	private final List<Object> objects = new ArrayList<Object>();
	private final Map<Object, java.security.Key> keys = new IdentityHashMap<Object, java.security.Key>();
	private char[] userPin;

	Token() {
	}

	public TokenInfo getTokenInfo() throws TokenException {
		return new TokenInfo();
	}

	/** Stand-in internal: user login with the PIN. */
	public synchronized void login(char[] pin) throws TokenException {
		if (pin == null) {
			throw new TokenException("CKR_PIN_INCORRECT");
		}
		if (userPin == null) {
			userPin = pin.clone();
		} else if (!Arrays.equals(userPin, pin)) {
			throw new TokenException("CKR_PIN_INCORRECT");
		}
	}

	/** Stand-in internal: the objects matching the template, in the order they were stored. */
	public synchronized Object[] find(Object template) {
		List<Object> found = new ArrayList<Object>();
		for (Object obj : objects) {
			if (obj.matches(template)) {
				found.add(obj);
			}
		}
		return found.toArray(new Object[found.size()]);
	}

	/** Stand-in internal: stores an object and, for a key object, the JDK key. */
	public synchronized void add(Object obj, java.security.Key key) {
		objects.add(obj);
		if (key != null) {
			keys.put(obj, key);
		}
	}

	/** Stand-in internal: the JDK key beside a key object, or null. */
	public synchronized java.security.Key getKey(Object obj) {
		return keys.get(obj);
	}

	synchronized void destroy(Object obj) throws TokenException {
		if (!objects.remove(obj)) {
			throw new TokenException("CKR_OBJECT_HANDLE_INVALID");
		}
		keys.remove(obj);
	}
}
