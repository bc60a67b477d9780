/*
 * Runs the main screen as four tabs, each backed by its own activity, with a skinned indicator
 * image over the tab content area that is one tab wide and moves to the selected tab's column. The
 * starting tab comes from the launching intent: a known action wins, then the "idx" extra, then
 * the saved HOME_VIEW preference. A tel: view intent also stores its number and selects tab 0.
 * handleIntent runs from both onCreate and onNewIntent, only after the tabs exist. Tab changes
 * reach moveIndicator through onTabChanged, and applyTheme re-skins the indicator and the cached
 * tab views.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import com.selmerix.ui.activity.ConversationActivity;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

public class MainActivity extends BaseTabActivity implements TabHost.OnTabChangeListener {
  private TabHost tabHost;

  private ImageView indicatorView;

  /**
   * Kept so applyTheme can re-skin the indicators later; slot i matches tab i and tabIconIds[i].
   */
  private View[] tabIndicators = new View[4];

  private int[] tabIconIds = { 73, 74, 75, 76 };

  /**
   * Set only by a tel: view intent; handleIntent never clears it when a later intent carries
   * another action.
   */
  String dialNumber;

  /**
   * idx must be 0..3, because it indexes both tabIconIds and tabIndicators.
   */
  private View createTabIndicator(int idx) {
    View view = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
    ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
    imageView.setImageDrawable(iconCache.getSkin().getDrawable(tabIconIds[idx]));
    tabIndicators[idx] = view;
    return view;
  }

  private void handleIntent(Intent intent) {
    // The action checks below override this value, so an explicit action beats the "idx" extra,
    // which beats the stored home view, which defaults to 0.
    int idx = intent.getIntExtra("idx", AccountPrefs.getInt(this, PrefKey.HOME_VIEW, 0));

    String action = intent.getAction();
    if ("com.selmerix.action.main0".equals(action)) {
      idx = 0;
    } else if ("com.selmerix.action.main1".equals(action)) {
      idx = 1;
    } else if ("com.selmerix.action.main2".equals(action)) {
      idx = 2;
    } else if ("com.selmerix.action.main3".equals(action)) {
      idx = 3;
    } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null && intent.getData().getScheme() != null
        && intent.getData().getScheme().equals("tel")) { // tel:
      dialNumber = PhoneNumberUtils.getNumberFromIntent(intent, this);
      idx = 0;
    }
    tabHost.setCurrentTab(idx);
    // Called directly because setCurrentTab fires no change event when the tab is already current,
    // and the indicator still has to be placed.
    moveIndicator(idx);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_tab);
    indicatorView = new ImageView(this);
    indicatorView.setImageDrawable(iconCache.getSkin().getDrawable(79));

    tabHost = getTabHost();
    // The order of these addTab calls fixes the index mapping used by handleIntent, onTabChanged
    // and tabIconIds.
    tabHost.addTab(tabHost.newTabSpec("Dial").setIndicator(createTabIndicator(0))
        .setContent(new Intent(this, DialActivity.class)));

    tabHost.addTab(tabHost.newTabSpec("Cvsn").setIndicator(createTabIndicator(1))
        .setContent(new Intent(this, ConversationActivity.class)));

    tabHost.addTab(tabHost.newTabSpec("Contact").setIndicator(createTabIndicator(2))
        .setContent(new Intent(this, ContactListActivity.class)));

    tabHost.addTab(tabHost.newTabSpec("Favorite").setIndicator(createTabIndicator(3))
        .setContent(new Intent(this, FavActivity.class)));
    // Registered after the tabs are added, so the automatic first-tab selection inside addTab does
    // not reach onTabChanged.
    tabHost.setOnTabChangedListener(this);

    handleIntent(getIntent());
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    getWindow().setFormat(PixelFormat.RGBA_8888);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  /**
   * Splits the screen width into count equal columns and places the indicator in column idx; for
   * example, width 480 with 4 tabs and idx 2 gives width 120, leftMargin 240 and rightMargin 120.
   * A count of 0 returns early, before the division.
   */
  private final void moveIndicator(int idx) {
    String idxText = "idx " + idx;
    int count = tabHost.getTabWidget().getTabCount();
    String countText = "count " + count;
    if (count == 0) {
      return;
    }
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.width = screenWidth / count;
    params.leftMargin = idx * screenWidth / count;
    params.rightMargin = (count - 1 - idx) * screenWidth / count;

    // if not first time, remove it first.
    tabHost.getTabContentView().removeView(indicatorView);
    // Removing a view that is not attached does nothing, so the same path works on the first call
    // and on every later move.
    tabHost.getTabContentView().addView(indicatorView, params);
  }

  @Override
  public void onTabChanged(String tabId) {
    // Tab ids that match none of the four names fall back to position 0.
    int idx = 0;
    if ("Dial".equals(tabId)) {
      idx = 0;
    } else if ("Cvsn".equals(tabId)) {
      idx = 1;
    } else if ("Contact".equals(tabId)) {
      idx = 2;
    } else if ("Favorite".equals(tabId)) {
      idx = 3;
    }
    moveIndicator(idx);
  }

  @Override
  public final void applyTheme() {
    indicatorView.setImageDrawable(iconCache.getSkin().getDrawable(79));
    for (int i = 0; i < tabIndicators.length; i++) {
      View view = tabIndicators[i];
      if (view != null) {
        // Only applyTheme sets this background; freshly created indicators keep the layout's
        // default until the first theme change.
        view.setBackgroundDrawable(iconCache.getSkin().getDrawable(80));
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
        imageView.setImageDrawable(iconCache.getSkin().getDrawable(tabIconIds[i]));
      }
    }
  }
}
