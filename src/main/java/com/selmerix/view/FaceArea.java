/*
 * Panel offering four attachment buttons and a face grid. setup tags each button with the number
 * from viewTags at the same position and gives all four one shared click listener. It also fills
 * the grid with a FaceAdapter tied to the given edit text. toggle and setVisible switch the panel
 * between VISIBLE and GONE.
 */
package com.selmerix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmerix.R;

public class FaceArea extends LinearLayout
{
    private int[]                   viewIds     = new int[] { R.id.camera, R.id.record, R.id.image,
        R.id.audio                              };
    /**
     * Parallel to viewIds: the camera view is tagged 2, record 4, image 0 and audio 1.
     */
    private int[]                   viewTags    = new int[] { 2, 4, 0, 1 };
    private View.OnClickListener    clickListener   = new FaceClickListener(this);
    FaceCallback                    callback;
    Context                         context;

    public FaceArea(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Must run once the layout holding all four button ids and face_grid is inflated, since each
     * lookup result is cast and used directly.
     */
    public final void setup(Activity activity, FaceCallback callback, SmsEditText editText)
    {
        this.callback = callback;
        for ( int i = 0; i < viewIds.length; i++ )
        {
            ImageView iv = (ImageView) findViewById(viewIds[i]);
            iv.setTag(viewTags[i]);
            iv.setOnClickListener(clickListener);
        }
        FaceAdapter faceAdapter = new FaceAdapter(this, editText);
        ((GridView) findViewById(R.id.face_grid)).setAdapter(faceAdapter);
    }

    public final void toggle()
    {
        // Only GONE counts as hidden: a GONE panel becomes visible, and a VISIBLE or INVISIBLE one
        // becomes GONE.
        boolean visible = getVisibility() == GONE;
        setVisible(visible);
    }

    public final void setVisible(boolean visible)
    {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
