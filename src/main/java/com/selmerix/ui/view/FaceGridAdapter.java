package com.selmerix.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selmerix.util.Emoticons;

/**
 * The emoticon cells of a FaceArea, in the order of Emoticons.faceIcons; each cell keeps its
 * code in its tag.
 */
final class FaceGridAdapter extends BaseAdapter {
    private FaceArea area;

    FaceGridAdapter(FaceArea area) {
        this.area = area;
    }

    @Override
    public final int getCount() {
        return Emoticons.faceIcons.length;
    }

    @Override
    public final Object getItem(int position) {
        return Emoticons.faceCodes[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                : new ImageView(area.context);
        view.setImageResource(Emoticons.faceIcons[position]);
        view.setTag(Emoticons.faceCodes[position]);
        return view;
    }
}
