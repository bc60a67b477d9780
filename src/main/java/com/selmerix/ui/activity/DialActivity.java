/*
 * Hosts the dialer. A DialController holds a call log controller and a dial list controller, each
 * of which holds a reference back to it, and the dial controller is also the list's select
 * listener. All three pass touches to this activity, which forwards them to a MainActivity parent.
 * reloadContent clears the base activity's controller list and rebuilds views and controllers from
 * scratch. While system auto-rotate is on, the screen is held in portrait from resume until pause.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.ui.controller.CallLogController;
import com.selmerix.ui.controller.DialController;
import com.selmerix.ui.controller.DialListController;
import com.selmerix.ui.controller.DialSelectListener;
import com.selmerix.ui.view.ActivityContentView;

public final class DialActivity extends BaseActivity implements View.OnTouchListener, ActivityContentView {

    private DialController dialController;
    private CallLogController callLogController;
    private DialListController dialListController;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        // Controllers are created after the layout is set because two of them take ListViews
        // looked up by id.
        setContentView(R.layout.dial_list);
        dialController = new DialController(this);
        dialListController = new DialListController(this, (ListView) findViewById(R.id.dialList));
        callLogController = new CallLogController(this, (ListView) findViewById(R.id.calllog_list));
        dialController.addCallLog(callLogController);
        dialController.addList(dialListController);
        dialListController.setSelectListener((DialSelectListener) dialController);
        callLogController.setDialController(dialController);
        dialListController.setDialController(dialController);
        dialController.setOnTouchListener(this);
        callLogController.setOnTouchListener(this);
        dialListController.setOnTouchListener(this);
        addController(dialController);
        addController(dialListController);
        addController(callLogController);

        // Search is disabled on the dial list, and the call log refreshes itself.
        dialListController.setSearchEnabled(false);
        callLogController.setAutoRefresh(true);
    }

    @Override
    public final void reloadContent() {
        // The old controllers are cleared first; otherwise they would stay registered alongside
        // the new ones that initViews adds.
        controllers.clear();
        initViews();
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (this.getParent() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getParent();
            return activity.onTouch(v, event);
        }
        return false;
    }

    @Override
    protected final void onResume() {
        // The setting reads 1 when auto-rotate is on, with 0 as the default. onPause checks the
        // same condition and releases the lock.
        if (1 == Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // While this screen is in front, the volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (getParent() != null) {
            if (getParent() instanceof MainActivity) {
                getParent();
            }
        }

        if (this.getParent() instanceof MainActivity) {
            ((MainActivity) getParent()).onChildResumed(this);
        }

        super.onResume();
    }

    @Override
    protected final void onPause() {
        if (1 == Settings.System.getInt(this.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onPause();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dial_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // References are cleared before super.onDestroy, and a collection is then requested.
        dialController = null;
        dialListController = null;
        callLogController = null;
        super.onDestroy();
        System.gc();
    }
}
