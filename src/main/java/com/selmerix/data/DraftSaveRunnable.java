package com.selmerix.data;

/**
 * Saves the draft text off the UI thread: empty text deletes the draft, otherwise the draft row
 * is inserted when the thread has none yet, else updated.
 */
final class DraftSaveRunnable implements Runnable {

	private ContactLoader owner;
	private String text;

	DraftSaveRunnable(ContactLoader owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	public final void run() {
		if (text == null || text.length() == 0) {
			ContactLoader.deleteDraft(owner);
		} 
		else {
			if (!owner.hasDraft) {
				ContactLoader.insertDraft(owner, text);
			} else{
				ContactLoader.updateDraft(owner, text);
			}
		}
	}
}
