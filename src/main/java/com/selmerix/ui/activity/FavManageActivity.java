/*
 * Favorites grid screen, with a FavoriteController driving the GridView. A result for request code
 * 1 carries an array of contact ids under "sel", and these are marked as favorites through
 * ContactEngine, fetched on first use. The options menu opens settings, share, feedback and about;
 * the feedback dialog is created once and reused.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.selmerix.R;
import com.selmerix.engine.ContactEngine;
import com.selmerix.feedback.FeedbackDialog;
import com.selmerix.ui.controller.FavoriteController;
import com.selmerix.ui.view.ActivityContentView;
import com.selmerix.util.ConversationUtils;

public class FavManageActivity extends BaseActivity implements ActivityContentView {

    private FavoriteController favoriteController = null;
    private ContactEngine engineManager;
    private FeedbackDialog feedbackDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);

        favoriteController = new FavoriteController(this, (GridView) findViewById(R.id.grid));
        addController(favoriteController);
    }

    @Override
    public final void reloadContent() {
        // Re-inflates the layout before super runs, so any reload work in the base class sees the
        // new grid.
        setContentView(R.layout.favorite);
        super.reloadContent();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, and data is dereferenced without a null
        // check on that path.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            long[] ids = data.getLongArrayExtra("sel");
            if (engineManager == null) {
                engineManager = ContactEngine.getInstance(this);
            }
            engineManager.markFavorites(ids, true);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fav_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_setting) {
            ConversationUtils.openSettings(this);
        } else if (item.getItemId() == R.id.share_setting) {
            ConversationUtils.openShare(this);
        } else if (item.getItemId() == R.id.feedback_setting) {
            // The dialog is created on the first feedback request and kept for later ones.
            if (feedbackDialog == null) {
                feedbackDialog = new FeedbackDialog(this, true);
            }
            ConversationUtils.openFeedback(this, feedbackDialog);
        } else if (item.getItemId() == R.id.about_setting) {
            ConversationUtils.openAbout(this);
        }
        return true;
    }

    /**
     * Not calling super also means the platform's default saving of view hierarchy state is
     * skipped.
     */
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }
}
