package com.selmerix.data;

/**
 * One index entry: the full number and the id of the contact it belongs to.
 */
final class IndexEntry {

	final String address;

	final Long contactId;

	public IndexEntry(String address, Long contactId) {
		this.address = address;
		this.contactId = contactId;
	}
}
