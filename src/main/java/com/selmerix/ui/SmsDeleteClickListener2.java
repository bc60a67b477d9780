/*
 * When the popup still holds pending messages, shows a confirmation with the delete prompt whose
 * callback gets this listener, and through it the popup and the hasFav flag. With a null or empty
 * list a click does nothing.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.R;
import com.selmerix.util.CommonUtils;

final class SmsDeleteClickListener2 implements View.OnClickListener {
	final SmsPopupActivity popup;
	final boolean hasFav;

	SmsDeleteClickListener2(SmsPopupActivity popup, boolean hasFav) {
		this.popup = popup;
		this.hasFav = hasFav;
	}
	
	@Override
	public void onClick(View v) {// 删除
		if (popup.pendingMessages != null && popup.pendingMessages.size() > 0) {
			CommonUtils.showConfirmDialog(v.getContext(), 
					R.string.cmenu_delete_prpt, 
					new SmsPopupSaveCallback(SmsDeleteClickListener2.this));
		}
	}
}
