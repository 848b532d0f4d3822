/*
 * Stand-in for the IAIK PKCS#11 wrapper's TokenInfo: the in-memory token has a clock, which is
 * the JVM's clock.
 */
package iaik.pkcs.pkcs11;

import java.util.Date;

public class TokenInfo {

	TokenInfo() {
	}

	public Date getTime() {
		return new Date();
	}

	/**
	 * This is fixed true here; a real token reports its CKF_CLOCK_ON_TOKEN flag.
	 */
	public boolean isClockOnToken() {
		return true;
	}
}
