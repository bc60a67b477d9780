/*
 * Default account-choice callback: reloads ContactLookup only when an account was actually picked.
 */
package com.selmerix.data;

public class AccountSelectCallback{
	/** 可视所有联系人账号选择事件*/
	public void onAccountSelected(boolean isSelect){
		if(isSelect){
			ContactLookup.reload();
		}
	}
}
