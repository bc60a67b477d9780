/*
 * Handles the update-dialog answer: accepting any nonzero update starts the download from the
 * stored URL, and declining a type-2 update shows a warning and blocks login until a later sign-in
 * succeeds.
 */
package com.selmerix.request;

import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.util.BooleanClickListener;

final class UpdateDialogCallback extends BooleanClickListener {
	private ResponseEngine engine;
	
	UpdateDialogCallback(ResponseEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public final void onConfirm(boolean accept) {
		if (accept) {
			if (engine.updateType != 0) {
				engine.listener.startUpdateDownload(ResponseEngine.updateUrl);
			}				
		}
		else {
			if (engine.updateType == 2) {
				Toast.makeText(engine.context,
						R.string.update_force_cancel, Toast.LENGTH_LONG)
						.show();
				engine.listener.blockLogin();						
			}				
		}					
	}
}
