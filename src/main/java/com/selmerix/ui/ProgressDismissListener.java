/*
 * Login callback that dismisses the progress dialog of the owning start task when login reports an
 * error. The error code and reason are ignored.
 */
package com.selmerix.ui;

import com.selmerix.yms.social.LoginCallback;

final class ProgressDismissListener implements LoginCallback {
    private YmsStartRunnable owner;

    ProgressDismissListener(YmsStartRunnable r) {
        this.owner = r;
    }

    @Override
    public final void onError(int code, String reason) {
        this.owner.progress.dialog.dismiss();
    }
}
