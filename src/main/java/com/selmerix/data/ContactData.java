package com.selmerix.data;

import android.accounts.Account;

import java.util.ArrayList;

/**
 * A contact as it is written back: name, photo, star, account and its numbers and addresses. An id
 * of 0 means a contact still to be inserted.
 */
public final class ContactData {
	private long id = 0L;
	private String name;
	private long photoId = 0L;
	private boolean starred = false;
	private Account account;
	private ArrayList details = new ArrayList();

	public final long getId() {
		return id;
	}

	public final void setId(Long id) {
		this.id = id.longValue();
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final long getPhotoId() {
		return photoId;
	}

	public final void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public final boolean isStarred() {
		return starred;
	}

	public final void setStarred(boolean starred) {
		this.starred = starred;
	}

	public final Account getAccount() {
		return account;
	}

	public final void setAccount(Account account) {
		this.account = account;
	}

	public final ArrayList getDetails() {
		return details;
	}

	public final void addDetail(ContactDetail detail) {
		details.add(detail);
	}
}
