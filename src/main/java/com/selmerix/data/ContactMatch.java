package com.selmerix.data;

/**
 * 号码查找联系人的结果. A number with no contact gives a placeholder: id 0, the number as its
 * name, photo id 0.
 */
public final class ContactMatch {

	private long contactId;
	private String displayName;
	private int photoId;
	private boolean placeholder;

	ContactMatch(long contactId, String displayName, int photoId, boolean placeholder) {
		this.contactId = contactId;
		this.displayName = displayName;
		this.photoId = photoId;
		this.placeholder = placeholder;
	}

	public final long getContactId() {
		return contactId;
	}

	public final String getDisplayName() {
		return displayName;
	}

	/** 头像 id; messages carry it as their subtype ("photoid" of the popup). */
	public final int getSubtype() {
		return photoId;
	}

	/** Same value as getSubtype, stored as the thread's contact kind. */
	public final int getKind() {
		return photoId;
	}

	/** true when no contact has the number. */
	public final boolean isPlaceholder() {
		return placeholder;
	}
}
