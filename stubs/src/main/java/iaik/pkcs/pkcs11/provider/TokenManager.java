/*
 * Stand-in for the IAIK PKCS#11 provider's TokenManager: sessions and login on the in-memory
 * token (see iaik.pkcs.pkcs11.Token). After finalize() it opens no more sessions.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

public class TokenManager {

	private final Token token;
	private volatile boolean finalized;

	TokenManager(Token token) {
		this.token = token;
	}

	public Session getSession(boolean readWrite) {
		if (finalized) {
			throw new IAIKPkcs11Exception("Token manager is finalized");
		}
		return new Session(token);
	}

	public void disposeSession(Session session) {
	}

	public void loginUser(Session session, char[] pin) throws TokenException {
		token.login(pin);
	}

	public Token getToken() {
		return token;
	}

	public void finalize() {
		finalized = true;
	}
}
