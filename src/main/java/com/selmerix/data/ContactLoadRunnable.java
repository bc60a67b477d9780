package com.selmerix.data;

/**
 * Saves the draft text off the UI thread: empty text deletes the draft, otherwise the draft row
 * is inserted when the thread has none yet, else updated.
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
			ContactLoader.deleteDraft(owner);
		} 
		else {
			if (!owner.hasDraft) {
				ContactLoader.insertDraft(owner, query);
			} else{
				ContactLoader.updateDraft(owner, query);
			}
		}
	}
}
