package com.selmerix.data;

/**
 * One phone number (kind 0) or e-mail address (kind 1) of a contact, with the type the provider
 * gives it (mobile, home, ...).
 */
public final class ContactDetail {
	private int kind;
	private int type;
	private String value;

	public ContactDetail(int kind, int type, String value) {
		this.kind = kind;
		this.type = type;
		this.value = value;
	}

	public final int getKind() {
		return kind;
	}

	public final int getType() {
		return type;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	/** The same kind and value; the type does not count. */
	public final boolean isSameAs(ContactDetail other) {
		return other != null && kind == other.kind && value != null && value.equals(other.value);
	}
}
