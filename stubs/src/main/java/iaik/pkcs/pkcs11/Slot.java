/*
 * Stand-in for the IAIK PKCS#11 wrapper's Slot: one slot of an in-memory module (see Module),
 * holding one token.
 */
package iaik.pkcs.pkcs11;

public class Slot {

	private final long slotID;
	private final Token token = new Token();

	Slot(long slotID) {
		this.slotID = slotID;
	}

	public long getSlotID() {
		return slotID;
	}

	/** Stand-in internal: the token in this slot. */
	public Token getToken() {
		return token;
	}
}
