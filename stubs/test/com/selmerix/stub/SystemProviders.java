/*
 * Stand-in helper: registers the system provider stand-ins (contacts, call log, sms/mms/mms-sms, SIM)
 * with Robolectric's content resolver. Called by the tests and by the start.
 */
package com.selmerix.stub;

import android.content.Context;

public final class SystemProviders {
	public ContactsProviderStub contacts;
	public CallLogProviderStub callLog;
	public SmsMmsProviderStub messages;
	public IccProviderStub sim;

	public static SystemProviders install(Context context) {
		SystemProviders p = new SystemProviders();
		p.contacts = ContactsProviderStub.install(context);
		p.callLog = CallLogProviderStub.install(context);
		p.messages = SmsMmsProviderStub.install(context);
		p.sim = IccProviderStub.install(context);
		return p;
	}
}
