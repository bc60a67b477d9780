package com.selmerix.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selmerix.util.Emoticons;

/**
 * Supplies a grid with a fixed set of 18 emoticon buttons. Each view shows the icon at its
 * position and carries the matching face code in its tag. On click it goes to FaceClickListener,
 * which inserts that code into the editor and hides the grid.
 */
final class FaceAdapter extends BaseAdapter {

    private Context context;
    final FaceGrid grid;
    final SmsEditText editor;

    FaceAdapter(FaceGrid grid, Context context, SmsEditText editText) {
        this.grid = grid;
        this.context = context;
        this.editor = editText;
    }

    @Override
    public final int getCount() {
        return 18;
    }

    @Override
    public final Object getItem(int position) {
        return this.getView(position, null, null);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a fresh ImageView and listener.
        ImageView view = new ImageView(this.context);
        view.setImageResource(Emoticons.faceIcons[position]);
        view.setTag(Emoticons.faceCodes[position]);
        view.setOnClickListener(new FaceClickListener(this));
        return view;
    }

}
