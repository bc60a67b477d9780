package com.selmerix.data;

/**
 * Picks the load step for a query: empty loads the alphabet list, otherwise by name when no
 * results exist yet, else by phone.
 */
final class ContactLoadRunnable implements Runnable {

	private ContactLoader owner;
	private String query;

	ContactLoadRunnable(ContactLoader owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	public final void run() {
		if (query == null || query.length() == 0) {
			owner.loadAlphabetResult();
		} 
		else {
			if (owner.results == null) {
				owner.loadByName(query);
			} else{
				owner.loadByPhone(query);
			}
		}
	}
}
