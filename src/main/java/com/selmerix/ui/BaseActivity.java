package com.selmerix.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.skin.SkinCallback;
import com.selmerix.skin.SkinFactory;
import com.selmerix.skin.SkinManager;
import com.selmerix.ui.view.ActivityContentView;
import com.selmerix.util.SystemUtils;

import java.util.ArrayList;

/**
 * Base for skinned activities: hides the title, sets the input mode and creates the skin factory.
 */
public class BaseActivity extends Activity implements SkinCallback, ActivityContentView {

	protected SkinFactory presenter;

	protected SkinManager skinManager;

	/** Parts of the screen that work for it (controllers, pages), in the order they were added. */
	protected ArrayList controllers = new ArrayList();

	private Object contentPage;

	/**
	 * An open hardware keyboard forces landscape; otherwise portrait is used.
	 */
	public void applyOrientation(Configuration config) {
		int oritentation;

		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			oritentation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			oritentation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		// This compares the current Configuration orientation with the wanted one; it only asks for a
		// new orientation when they differ.
		if (config.orientation != (oritentation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT)) {
			setRequestedOrientation(oritentation);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtils.hideTitleAndAdjustInput(this);
		presenter = new SkinFactory(this, this);
		skinManager = SkinManager.getInstance(this);
	}

	public void addController(Object controller) {
		controllers.add(controller);
	}

	/** A page working on the layout already set. */
	public void attachView(Object page) {
		addController(page);
	}

	/** A page that is the whole screen; a page that is a view becomes the content view. */
	public void setContent(Object page) {
		contentPage = page;
		if (page instanceof View) {
			setContentView((View) page);
		}
		addController(page);
	}

	public void setContentPage(Object page) {
		setContent(page);
	}

	public Object getContentPage() {
		return contentPage;
	}

	/**
	 * Builds the screen again after a skin change; screens that set their layout again override
	 * this and call it afterwards.
	 */
	public void reloadContent() {
	}

	@Override
	public void setTitle(int resid) {
		TextView tit = (TextView) findViewById(R.id.title);
		if (tit != null)
			tit.setText(resid);
	}

	@Override
	public void onSkinChanged() {
		reloadContent();
	}

	/** Screens inside a sliding tab host allow every slide unless they say otherwise. */
	@Override
	public boolean switchTab(boolean nextTab) {
		return true;
	}

	@Override
	public void endTabSwitch(boolean back) {
	}

	@Override
	public void onSlideProgress(float progress) {
	}

	@Override
	public void drawPendingFrame() {
	}

}
