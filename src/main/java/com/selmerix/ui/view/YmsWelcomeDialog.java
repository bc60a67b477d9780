/*
 * Welcome overlay shown only on the first run. showOnFirstRun looks up the three child images,
 * attaches click listeners to them and to the root, then checks a string flag in a private
 * SharedPreferences file. When the flag is missing it shows the overlay, stores "done" and returns
 * true; otherwise it hides the overlay and returns false.
 */
package com.selmerix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selmerix.R;

public class YmsWelcomeDialog extends FrameLayout {

    Activity activity;

    // views
    private ImageView closeImage;
    private ImageView buttonImage;
    private ImageView panelImage;

    // preference
    private String prefName = "show_yms_welcome_dialog";
    private String prefKey = "show_yms_welcome_dialog_key";

    public YmsWelcomeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called after the layout is inflated, since it looks up the child images and sets
     * their listeners before reading the flag.
     */
    public final boolean showOnFirstRun(Activity activity) {
        panelImage = (ImageView) findViewById(R.id.image_yms_welcome_dialog_panel);
        buttonImage = (ImageView) findViewById(R.id.image_yms_welcome_dialog_button);
        closeImage = (ImageView) findViewById(R.id.image_yms_welcome_dialog_close);

        this.activity = activity;

        // create listeners
        setOnClickListener(new DismissOnRootClickListener(this));
        panelImage.setOnClickListener(new PanelClickListener(this));
        closeImage.setOnClickListener(new CloseClickListener(this));
        buttonImage.setOnClickListener(new ButtonClickListener(this));

        boolean done = false;
        SharedPreferences firstRun = this.activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String hasRunFlag = firstRun.getString(prefKey, "not found");
        if (hasRunFlag == "not found") {
            this.setVisibility(View.VISIBLE);
            // commit writes synchronously, so the flag is stored before this method returns and a
            // later call hides the overlay.
            SharedPreferences.Editor writer = this.activity.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            writer.putString(prefKey, "done");
            writer.commit();
            done = true;
        } else {
            this.setVisibility(View.GONE);
        }
        return done;
    }
}
