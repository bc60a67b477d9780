/*
 * Callback that receives the repository and the event whenever its data changes.
 */
package com.selmerix.contacts;

public interface ContactListener {
	void onDataChanged(ContactRepository repository, DataEvent event);
}
