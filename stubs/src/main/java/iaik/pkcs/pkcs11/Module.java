/*
 * Stand-in for the IAIK PKCS#11 wrapper's Module. No native library is loaded: the module path
 * is only a key. Every Module.getInstance and every provider with the same path sees the same
 * in-memory device, which has one slot (ID 1) holding one token kept in memory for the life of
 * the JVM.
 */
package iaik.pkcs.pkcs11;

import java.util.HashMap;
import java.util.Map;

public class Module {

	private static final Map<String, Slot[]> DEVICES = new HashMap<String, Slot[]>();

	private final Slot[] slots;
	private boolean initialized;

	private Module(Slot[] slots) {
		this.slots = slots;
	}

	public static Module getInstance(String pkcs11ModuleName) {
		synchronized (DEVICES) {
			Slot[] slots = DEVICES.get(pkcs11ModuleName);
			if (slots == null) {
				slots = new Slot[] { new Slot(1) };
				DEVICES.put(pkcs11ModuleName, slots);
			}
			return new Module(slots);
		}
	}

	/**
	 * A second call succeeds here, where PKCS#11 answers CKR_CRYPTOKI_ALREADY_INITIALIZED.
	 */
	public void initialize(Object initArgs) throws TokenException {
		initialized = true;
	}

	public Slot[] getSlotList(boolean tokenPresent) throws TokenException {
		if (!initialized) {
			throw new TokenException("CKR_CRYPTOKI_NOT_INITIALIZED");
		}
		return slots.clone();
	}

	public void finalize(Object args) throws TokenException {
		initialized = false;
	}
}
