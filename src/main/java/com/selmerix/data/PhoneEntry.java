package com.selmerix.data;

/**
 * Holds one phone number of a contact together with its sort key, subtype and the text shown for
 * it.
 */
public final class PhoneEntry {

	private int subtype;

	private int group;

	private int sortKey; // 电话排序关键字

	private int position;

	private String label = null; // 标签

	private String displayText; // 显示的内容

	private String number; // 号码

	public PhoneEntry() {

	}

	public PhoneEntry(String number, int sortKey, int subtype) {
		this.number = number;
		setSortKey(sortKey);
		setSubtype(subtype);
	}

	public final String getLabel() {
		return label;
	}

	public final void setGroup(int group) {
		this.group = group;
	}

	/**
	 * A null sort key becomes 1000, so entries without one sort after any smaller key.
	 */
	public final void setSortKey(Integer sortKey) {
		if (sortKey == null) {
			this.sortKey = 1000;
		} else {
			this.sortKey = sortKey;
		}
	}

	/**
	 * A null label is ignored, so an earlier label is kept.
	 */
	public final void setLabel(String label) {
		if (label != null) {
			this.label = label;
		}
	}

	/**
	 * Empty or null parts are left out; with both present the result is e.g. "Home (Mobile)".
	 */
	public final void composeDisplayText(String phoneLabel, String typeLabel) {
		if (phoneLabel == null || phoneLabel.length() <= 0)
			displayText = typeLabel;
		else {
			if (typeLabel == null || typeLabel.length() <= 0) {
				displayText = phoneLabel;
			} else {
				displayText = phoneLabel + " (" + typeLabel + ")";
			}
		}
	}

	public final String getNumber() {
		// Never returns null; callers can compare and concatenate the result directly.
		return number != null ? number : "";
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void setSubtype(Integer subtype) {
		if (subtype != null) {
			this.subtype = subtype;
		} else {
			this.subtype = 0;
		}
	}

	public final void setNumber(String number) {
		this.number = number;
	}

	public final String getDisplayText() {
		return displayText;
	}

	public final int getSortKey() {
		return sortKey;
	}

	public final int getGroup() {
		return group;
	}

	public final int getSubtype() {
		return subtype;
	}

	public final int getPosition() {
		return position;
	}

	@Override
	public final String toString() {
		return getNumber();
	}
}
