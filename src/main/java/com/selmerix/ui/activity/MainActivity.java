/*
 * Hosts four tab screens (Dial, Cvsn, Contact, Favorite) in a TabHost. Unless a preference turns
 * it off, it animates tab changes: each tab's content is captured into a screen-sized bitmap, and
 * the current and next bitmaps are handed to a SlidingOverlayView laid over the content. switchTab
 * captures the source tab and then the target tab, hides the real children, and adds the overlay.
 * endTabSwitch removes the overlay, restores visibilities, and settles on one tab. State shared
 * across these calls: pixelBuffer, the index-aligned tabBitmaps list, fromTab/targetTab, and
 * visibilities; a child ActivityContentView may veto slides and hears when they end.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseTabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.ui.DialActivity;
import com.selmerix.ui.FavActivity;
import com.selmerix.ui.view.ActivityContentView;
import com.selmerix.ui.view.MainTabWidget;
import com.selmerix.ui.view.SlidingOverlayView;
import com.selmerix.ui.view.YmsWelcomeDialog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 底部带滑动效果的分页主框架
 *
 */
public class MainActivity extends BaseTabActivity implements View.OnTouchListener,
		TabHost.OnTabChangeListener, ActivityContentView {

	/**
	 * Static, so other classes can read it without a reference to this activity; each handleIntent
	 * call overwrites it from the intent's "unread" extra, false when absent.
	 */
	public static boolean unread = false;

	/**
	 * Assigned in setupTabs and set to null in onDestroy, which endTabSwitch checks before doing
	 * anything.
	 */
	TabHost tabHost;

	// 屏幕图片缓存
	ArrayList tabBitmaps = new ArrayList();

	private MainTabWidget tabWidget;
	/**
	 * Visibility of each tab content child, saved before it is hidden under the overlay and
	 * restored by position in endTabSwitch.
	 */
	private ArrayList visibilities = new ArrayList();
	private LinearLayout tabHeader;
	/**
	 * Removed from the tab content before each capture; here only its skin drawable is set.
	 */
	private ImageView blankView;
	/**
	 * Set by switchTab; targetTab wraps around the ends, and endTabSwitch settles on one of the
	 * two.
	 */
	private int fromTab, targetTab;
	private SlidingOverlayView slidingView;
	private Bitmap currentBitmap, nextBitmap;
	/**
	 * Staging buffer for copying drawing-cache pixels into bitmaps; it is null whenever sliding is
	 * turned off.
	 */
	private Buffer pixelBuffer;
	private TabTouchListener tabTouchListener = new TabTouchListener(this);

	/**
	 * True means sliding is off (onTouch and switchTab return false); read from the
	 * FORBID_SLIDING_SCREEN preference and also forced true after a capture failure.
	 */
	protected boolean slidingEnabled = false;
	/**
	 * Current tab screen, consulted before a slide and told when it ends.
	 */
	private ActivityContentView listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		blankView = new ImageView(this);
		tabWidget = (MainTabWidget) findViewById(android.R.id.tabs);
		tabHeader = (LinearLayout) findViewById(R.id.tab_header);
		// Must run before applyTheme, which re-skins the indicatorViews that createTabIndicator
		// fills, and before handleIntent, which calls tabHost.setCurrentTab.
		setupTabs();
		applyTheme();
		initSlidingView();
		handleIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a changed preference applies when the user returns.
		slidingEnabled = AccountPrefs.getBoolean(this, PrefKey.FORBID_SLIDING_SCREEN, false);
		if (!slidingEnabled) {
			try {
				if (pixelBuffer == null) {
					// Four bytes per pixel, because * binds before <<: a 480x800 display gives
					// 384000 << 2 = 1,536,000 bytes, twice what an RGB_565 screen bitmap needs.
					pixelBuffer = ByteBuffer.allocate(getWindowManager().getDefaultDisplay().getWidth()
                            * getWindowManager().getDefaultDisplay().getHeight() << 2);
				}
				// Pads tabBitmaps with nulls up to the tab count so later get/set by tab index
				// stays in range; ArrayList.set throws on a missing index.
				for (int i = tabBitmaps.size(); i < tabHost.getTabWidget().getTabCount(); i++) {
					tabBitmaps.add(null);
				}
				initSlidingView();
			} catch (Exception oe) {
				slidingEnabled = true;
				pixelBuffer = null;
				slidingView = null;
				tabBitmaps.clear();
			} catch (OutOfMemoryError outOfMemoryError) {
				slidingEnabled = true;
				pixelBuffer = null;
				slidingView = null;
				tabBitmaps.clear();
			}
		} else {
			// Sliding is off, so the large buffer and bitmaps are released.
			pixelBuffer = null;
			slidingView = null;
			tabBitmaps.clear();
		}
	}

	private void initSlidingView() {
		slidingView = new SlidingOverlayView(this);
		slidingView.setSlideListener(this, true);
		// 30 dp converted to pixels and rounded: at density 1.5, 30 * 1.5 + 0.5 = 45.5, truncated
		// to 45.
		SlidingOverlayView.setEdgeSize((int) (30 * getResources().getDisplayMetrics().density + 0.5f));
	}

	@Override
	public final void reloadTheme() {
		if (blankView == null) {
			blankView = new ImageView(this);
		}
		blankView.setImageDrawable(presenter.getSkinResources().getDrawable(117));
		// Cached captures show the old skin, so they are dropped and replaced by nulls to keep one
		// slot per tab.
		if (tabBitmaps != null) {
			tabBitmaps.clear();
			for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
				tabBitmaps.add(null);
			}
		}
		if (tabHost != null) {
			int currentTab = tabHost.getCurrentTab();
			// Tabs are rebuilt from scratch so the indicators pick up the new skin; the current
			// index is kept and restored after setupTabs.
			tabHost.clearAllTabs();
			setContentView(R.layout.main_tab);
			tabWidget = (MainTabWidget) findViewById(android.R.id.tabs);
			tabHeader = (LinearLayout) findViewById(R.id.tab_header);
			setupTabs();
			tabHost.setCurrentTab(currentTab);
			applyTheme();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Only Dial and Favorite set the header background here; the other two tabs leave it as it
		// was.
		if ("Dial".equals(tabId)) {
			tabHeader.setBackgroundDrawable(presenter.getSkinResources().getDrawable(2));
		} else if ("Cvsn".equals(tabId)) {

		} else if ("Contact".equals(tabId)) {

		} else if ("Favorite".equals(tabId)) {
			tabHeader.setBackgroundDrawable(presenter.getSkinResources().getDrawable(2));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// When sliding is off the event is not consumed and goes on to normal handling.
		if (slidingEnabled) {
			return false;
		} else {
			if (slidingView != null) {
				return slidingView.onTouch(v, me);
			}
		}
		return false;
	}

	/**
	 * Skin drawable ids, one per tab in setupTabs order; the position in this array is the iconIdx
	 * passed to createTabIndicator.
	 */
	private int[] iconIds = new int[]{
			197, 112, 113, 76
	};
	/**
	 * Filled by createTabIndicator so applyTheme can re-skin each indicator in place.
	 */
	private View[] indicatorViews = new View[4];

	private View createTabIndicator(int iconIdx) {
		View indicatorView = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_tab_indicator, null);
		((ImageView) indicatorView.findViewById(R.id.tab_icon)).setImageDrawable(presenter.getSkinResources().getDrawable(iconIds[iconIdx]));
		indicatorViews[iconIdx] = indicatorView;
		return indicatorView;
	}

	private void applyTheme() {
		if (tabHost != null) {
			int currentTabIndex = tabHost.getCurrentTab();
		}
		Drawable tabHeaderBg = presenter.getSkinResources().getDrawable(2);
		// The header background is replaced only when the skin supplies a drawable.
		if (tabHeaderBg != null) {
			tabHeader.setBackgroundDrawable(tabHeaderBg);
		}
		tabWidget.setBackgroundDrawable(presenter.getSkinResources().getDrawable(119));
		for (int i = 0; i < indicatorViews.length; i++) {
			View indicatorView = indicatorViews[i];
			if (indicatorView != null) {
				indicatorView.setBackgroundDrawable(presenter.getSkinResources().getDrawable(118));
				((ImageView) indicatorView.findViewById(R.id.tab_icon)).setImageDrawable(presenter.getSkinResources().getDrawable(iconIds[i]));
			}
		}
	}

	private void setupTabs() {
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("Dial")
				.setIndicator(createTabIndicator(0))
				.setContent(new Intent(this, DialActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("Cvsn")
				.setIndicator(createTabIndicator(1))
				.setContent(new Intent(this, ConversationActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("Contact")
				.setIndicator(createTabIndicator(2))
				.setContent(new Intent(this, com.selmerix.ui.ContactListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("Favorite")
				.setIndicator(createTabIndicator(3))
				.setContent(new Intent(this, FavActivity.class)));
        // Each indicator gets the shared touch listener.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setOnTouchListener(tabTouchListener);
        }
		tabHost.setOnTabChangedListener(this);
	}

	private void handleIntent(Intent intent) {
		// Tab index comes from the "idx" extra, falling back to the HOME_VIEW preference and then
		// 0; a matching action below overrides it.
		int idx = intent.getIntExtra("idx", AccountPrefs.getInt(this, PrefKey.HOME_VIEW, 0));
		unread = intent.getBooleanExtra("unread", false);
		String action = intent.getAction();
		if ("com.selmerix.action.main0".equals(action)) {
			idx = 0;
		} else if ("com.selmerix.action.main1".equals(action)) {
			idx = 1;
		} else if ("com.selmerix.action.main2".equals(action)) {
			idx = 2;
		} else if ("com.selmerix.action.main3".equals(action)) {
			idx = 3;
		} else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                && intent.getData().getScheme() != null && intent.getData().getScheme().equals("tel")) {
            // A tel: VIEW intent keeps its number for takePendingNumber and always opens the Dial
            // tab, e.g. idx 0 even if the extra said 2.
            pendingNumber = PhoneNumberUtils.getNumberFromIntent(intent, this);
            idx = 0;
        }
		tabHost.setCurrentTab(idx);
		((YmsWelcomeDialog) findViewById(R.id.yms_welcome_dialog)).showOnFirstRun(this);
	}

	private String pendingNumber;
	/**
	 * Returns the number once and clears it, so a second call returns null.
	 */
	public final String takePendingNumber() {
		String s = pendingNumber;
		pendingNumber = null;
		return s;
	}

	/**
	 * 捕获用户正在浏览的tab对应的activity界面
	 *
	 * @param tabIndex
	 */
	public final void captureTab(int tabIndex) {
		// No capture is taken while a slide is in progress.
		if (slidingView.isSliding()) {
			return;
		}
		// Each tab's screen-sized RGB_565 bitmap is created on first capture and reused
		// afterwards.
		if (tabBitmaps.get(tabIndex) == null) {
			currentBitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.RGB_565);
			tabBitmaps.set(tabIndex, currentBitmap);
		}
		currentBitmap = (Bitmap) tabBitmaps.get(tabIndex);
		FrameLayout tabContentView = tabHost.getTabContentView();
		// remove the noise to the screencaps
		tabContentView.removeView(blankView);
		tabContentView.setDrawingCacheEnabled(true);
		tabContentView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		tabContentView.buildDrawingCache();
		// Drawing cache pixels go into the buffer; rewind resets its position so the bitmap reads
		// from the start, and clear readies it for the next copy.
		tabContentView.getDrawingCache().copyPixelsToBuffer(pixelBuffer);
		pixelBuffer.rewind();
		currentBitmap.copyPixelsFromBuffer(pixelBuffer);
		pixelBuffer.clear();
		tabContentView.destroyDrawingCache();
		tabContentView.setDrawingCacheEnabled(false);
	}

	/* slide tab action, return false when no sliding */
	@Override
	public final boolean switchTab(boolean nextTab) {
		if (slidingEnabled) {
			return false;
		}
		fromTab = tabHost.getCurrentTab();
		pixelBuffer.clear();

		if (nextTab) {
			// With four tabs, next from 3 wraps to 0 and previous from 0 wraps to 3.
			targetTab = fromTab + 1;
			if (targetTab >= tabHost.getTabWidget().getTabCount()) {
				targetTab = 0;
			}
		} else {
			targetTab = fromTab - 1;
			if (targetTab < 0) {
				targetTab = tabHost.getTabWidget().getTabCount() - 1;
			}
		}
		// The child screen may veto the slide; this happens after the targets are computed but
		// before any capture.
		if (listener != null && !listener.switchTab(nextTab)) {
			return false;
		}

		FrameLayout tabContentView = tabHost.getTabContentView();
		tabContentView.removeView(blankView);
		// Child count before switching; if it grows after setCurrentTab, the target tab's view has
		// just been created and is not laid out yet.
		int childCount = tabContentView.getChildCount();

		// The source tab's bitmap is recreated on every slide and filled from the drawing cache
		// below.
		if (tabBitmaps.get(fromTab) == null) {
			currentBitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.RGB_565);
			tabBitmaps.set(fromTab, currentBitmap);
		} else {
			currentBitmap = (Bitmap) tabBitmaps.get(fromTab);
			currentBitmap = null;
			currentBitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.RGB_565);
			tabBitmaps.set(fromTab, currentBitmap);
		}
		tabContentView.setDrawingCacheEnabled(true);
		tabContentView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		tabContentView.buildDrawingCache();
		try {
			tabContentView.getDrawingCache().copyPixelsToBuffer(pixelBuffer);
			pixelBuffer.rewind();
			currentBitmap.copyPixelsFromBuffer(pixelBuffer);
			pixelBuffer.clear();
			// The target has no cached image, so its content is shown to capture it.
			if (tabBitmaps.get(targetTab) == null) {
				nextBitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                        getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.RGB_565);

				// set view content
				tabHost.setCurrentTab(targetTab);
				tabContentView = tabHost.getTabContentView();
				tabContentView.removeView(blankView);

				boolean layoutChanged = true;
				// Same child count and a non-zero bottom mean the target view is already laid out
				// and can be captured at once.
				if (childCount == tabContentView.getChildCount()) {
					// target tab already laid out?
					if (tabHost.getCurrentView().getBottom() != 0) {
						layoutChanged = false;
					}
				}

				if (!layoutChanged) {
					tabContentView.forceLayout();
					tabContentView.requestLayout();
					tabContentView.invalidate();
					tabContentView.buildDrawingCache();
					tabContentView.getDrawingCache().copyPixelsToBuffer(pixelBuffer);
					pixelBuffer.rewind();
					nextBitmap.copyPixelsFromBuffer(pixelBuffer);
					pixelBuffer.clear();
					needsRedraw = false;
					visibilities.clear();
					for (int i = 0; i < tabContentView.getChildCount(); i++) {
						visibilities.add(tabContentView.getChildAt(i).getVisibility());
						// Real children are hidden so only the overlay is seen.
						tabContentView.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				} else {
					// use the current image until the target tab can be captured
					needsRedraw = true;
					// Placeholder: the next image copies the current one, and drawPendingFrame
					// replaces it after layout.
					currentBitmap.copyPixelsToBuffer(pixelBuffer);
					pixelBuffer.rewind();
					nextBitmap.copyPixelsFromBuffer(pixelBuffer);
					pixelBuffer.clear();
				}
				tabBitmaps.set(targetTab, nextBitmap);
				// The indicator stays on the source tab while the content shows the target, until
				// endTabSwitch decides.
				tabHost.getTabWidget().setCurrentTab(fromTab);
			} else {
				// no need to setview again
				nextBitmap = (Bitmap) tabBitmaps.get(targetTab);
				visibilities.clear();
				tabHost.setCurrentTab(targetTab);

				for (int i = 0; i < tabContentView.getChildCount(); i++) {
					visibilities.add(tabContentView.getChildAt(i).getVisibility());
					tabContentView.getChildAt(i).setVisibility(View.INVISIBLE);
				}
				tabHost.getTabWidget().setCurrentTab(fromTab);
				tabContentView.destroyDrawingCache();
				tabContentView.setDrawingCacheEnabled(false);
			}
			// The overlay is added on top of the hidden children and takes focus for the drag.
			slidingView.setBitmaps(currentBitmap, nextBitmap);
			tabContentView.addView(slidingView);
			slidingView.requestFocus();
			tabContentView.invalidate();
			return true;
		} catch (Exception oe) {
			// Any failure during capture turns sliding off for the rest of this activity's life
			// and drops the buffers.
			slidingEnabled = true;
			pixelBuffer = null;
			tabBitmaps.clear();
			return false;
		}
	}

	/* end tab switch: true goes back to fromTab, false moves to targetTab */
	@Override
	public final void endTabSwitch(boolean commit) {
		if (tabHost == null) {
			return;
		}
		FrameLayout tabContentView = tabHost.getTabContentView();
		tabContentView.removeView(slidingView);
		tabContentView.destroyDrawingCache();
		tabContentView.setDrawingCacheEnabled(false);
		// Restores children by position, up to the number of saved entries.
		for (int i = 0; i < tabContentView.getChildCount(); i++) {
			if (i < visibilities.size()) {
				tabContentView.getChildAt(i).setVisibility((Integer) visibilities.get(i));
			}
		}
		if (commit) {
			tabHost.setCurrentTab(fromTab);
			tabHost.getTabWidget().setCurrentTab(fromTab);
		} else {
			tabHost.setCurrentTab(targetTab);
			tabHost.getTabWidget().setCurrentTab(targetTab);
		}
		// The child screen is told how the slide ended.
		if (listener != null) {
            listener.endTabSwitch(commit);
        }
	}

	@Override
	public final void onSlideProgress(float progress) {
	}

	// target tab image still has to be captured once it is laid out
	private boolean needsRedraw = false;

	@Override
	public final void drawPendingFrame() {
		// Set only by switchTab's placeholder branch, so the target is captured at most once per
		// slide.
		if (needsRedraw) {
			needsRedraw = false;
			FrameLayout tabContentView = tabHost.getTabContentView();
			try {
                tabContentView.removeView(slidingView);
            } catch (NullPointerException ne) {
            }
			// The target tab is now laid out, so its real image replaces the placeholder copy.
			tabContentView.getDrawingCache().copyPixelsToBuffer(pixelBuffer);
			pixelBuffer.rewind();
			nextBitmap.copyPixelsFromBuffer(pixelBuffer);
			pixelBuffer.clear();
			visibilities.clear();
			for (int i = 0; i < tabContentView.getChildCount(); i++) {
				visibilities.add(tabContentView.getChildAt(i).getVisibility());
				tabContentView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			slidingView.setBitmaps(currentBitmap, nextBitmap);
			tabContentView.addView(slidingView);
			tabContentView.invalidate();
			// Caches the captured target so the next slide to it skips the placeholder path.
			tabBitmaps.set(targetTab, nextBitmap);
		}
	}

	public final void setListener(ActivityContentView listener) {
		this.listener = listener;
	}

	/**
	 * A tab screen came to the front; it is asked about and told of the slides from now on.
	 */
	public final void onChildResumed(ActivityContentView child) {
		setListener(child);
	}

	@Override
	public void onDestroy() {
		// References are dropped; endTabSwitch returns early once tabHost is null.
		tabHost = null;
		blankView = null;
		slidingView = null;
		visibilities = null;
		setListener(null);
		pixelBuffer = null;
		tabBitmaps = null;
		tabTouchListener = null;
		super.onDestroy();
	}
}
