package com.selmerix.data;

public final class AccountEntry{
	/**账号*/
	public String title;
	/**账号下联系人的数目*/
	public String subtitle;
	
	/**账号*/
	AccountEntry(String title, String subtitle) {
		// subtitle holds an already formatted count string, not a number.
		this.title = title;
		this.subtitle = subtitle;
	}
}
