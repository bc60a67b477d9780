package com.selmerix.ui.view;

import android.view.View;

/**
 * Hands the attachment type kept in the tapped icon's tag to the FaceArea's callback.
 */
final class FaceIconClickListener implements View.OnClickListener {
    private FaceArea area;

    FaceIconClickListener(FaceArea area) {
        this.area = area;
    }

    @Override
    public final void onClick(View v) {
        if (area.callback != null) {
            area.callback.onAttachmentTypeSelected(((Integer) v.getTag()).intValue());
        }
    }
}
