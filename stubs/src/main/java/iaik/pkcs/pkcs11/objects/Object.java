/*
 * Stand-in for the IAIK PKCS#11 wrapper's Object: an object of the in-memory token (see
 * iaik.pkcs.pkcs11.Token) or a template. A template matches an object of its class (or a
 * subclass) whose attributes equal every attribute set in the template.
 */
package iaik.pkcs.pkcs11.objects;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

public class Object implements Cloneable {

	private Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

	@SuppressWarnings("unchecked")
	protected <A extends Attribute> A attribute(String name, Supplier<A> type) {
		return (A) attributes.computeIfAbsent(name, k -> type.get());
	}

	/** A copy with copies of all attributes. */
	public java.lang.Object clone() {
		try {
			Object copy = (Object) super.clone();
			copy.attributes = new LinkedHashMap<String, Attribute>();
			for (Map.Entry<String, Attribute> entry : attributes.entrySet()) {
				copy.attributes.put(entry.getKey(), (Attribute) entry.getValue().clone());
			}
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

	/** Stand-in internal: whether this object matches the template (see above). */
	public boolean matches(Object template) {
		if (!template.getClass().isInstance(this)) {
			return false;
		}
		for (Map.Entry<String, Attribute> entry : template.attributes.entrySet()) {
			Attribute own = attributes.get(entry.getKey());
			if (entry.getValue().isPresent()
					&& (own == null || !Objects.deepEquals(own.value, entry.getValue().value))) {
				return false;
			}
		}
		return true;
	}
}
