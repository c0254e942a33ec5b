package fr.elteren.localservices.models.annuaire;

/**
 * One number of a contact, with its kind and its rank; not persisted (Coordinates stores it as text).
 */
public class PhoneNumber {

	/** Names are stored and read back with valueOf: keep them. */
	public enum PhoneType {
		FIXE, MOBILE, FAX
	}

	/**
	 * Every field starts unset: type is null until setType and order is 0, so readers must accept
	 * a number with no kind.
	 */
	private String		phone	= null;
	private PhoneType	type	= null;
	private int			order	= 0;

	public final String getPhone() {
		return this.phone;
	}

	public final void setPhone(final String phone) {
		this.phone = phone;
	}

	public final PhoneType getType() {
		return this.type;
	}

	public final void setType(final PhoneType type) {
		this.type = type;
	}

	public final int getOrder() {
		return this.order;
	}

	public final void setOrder(final int order) {
		this.order = order;
	}
}
