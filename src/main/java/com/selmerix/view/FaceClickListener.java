/*
 * Inserts the face code stored in the clicked view's tag into the shared editor, then hides the
 * emoticon grid.
 */
package com.selmerix.view;

import android.view.View;

final class FaceClickListener implements View.OnClickListener {

    private FaceAdapter adapter;

    FaceClickListener(FaceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        String code = (String)v.getTag();
        this.adapter.editor.insertText(code);
        this.adapter.grid.setVisibility(View.GONE);
    }

}
