/*
 * Holds one account row for a list. The short constructor fills only title and subtitle; the
 * settings-row constructor also fills name, type, count text and the checked flag.
 */
package com.selmerix.data;

public final class AccountEntry{
	/**账号*/
	public String title;
	/**账号下联系人的数目*/
	public String subtitle;
	
	/**账号名称, 类型 (设置界面的账号行)*/
	public String name;
	public String type;
	/**账号下联系人的数目, 已格式化*/
	public String countText;
	public boolean checked;

	/**设置界面的账号行*/
	public AccountEntry(String title, boolean checked, String name, String type, String countText) {
		// Through this delegation, subtitle also receives countText.
		this(title, countText);
		this.checked = checked;
		this.name = name;
		this.type = type;
		this.countText = countText;
	}

	/**账号*/
	AccountEntry(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
}
