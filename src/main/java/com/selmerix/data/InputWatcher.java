package com.selmerix.data;

/**
 * 启动时账号选择结果: 选中账号时通知 onAccountsLoaded, 否则再次显示账号选择对话框.
 */
final class InputWatcher extends AccountSelectCallback {

	private AccountLoadHandler owner;

	InputWatcher(AccountLoadHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onAccountSelected(boolean isSelect) {
		super.onAccountSelected(isSelect);
		if (isSelect) {
			owner.onAccountsLoaded();
		} else {
			owner.sendEmptyMessage(0);
		}
	}
}
