/*
 * Base for settings screens. onCreate sets the setting_list layout and finds its grouped list, and
 * each onResume re-skins the background and rebuilds the groups from loadSettings. Subclasses
 * supply the entries and may override onCheckChanged.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.sms.SmsDialogManager;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.GroupedListView;

import java.util.ArrayList;

public abstract class BaseSettingActivity extends BaseActivity implements
		View.OnClickListener {

	protected LayoutInflater inflater;
	private GroupedListView groupedList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.hideTitleAndAdjustInput(this);
		super.setContentView(R.layout.setting_list);
		groupedList = (GroupedListView) findViewById(R.id.setting_list);

		inflater = LayoutInflater.from(this);
	}

	/**
	 * Skin drawable 40 and colour 31 style the title bar; presenter is created in
	 * BaseActivity.onCreate, so this must run after it.
	 */
	protected final void applyTitleStyle(int nameResId) {
		findViewById(R.id.title_layout).setBackgroundDrawable(
				presenter.getSkinResources().getDrawable(40));
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setTextColor(presenter.getSkinResources().getColor(31));
		tv.setText(nameResId);
	}

	protected void onCheckChanged(CheckBox cb, SettingEntry data) {

	}

	protected abstract ArrayList loadSettings();

	// Entries with index -1 separate the settings into groups.
	protected final void buildSettingGroups() {
		ArrayList<SettingEntry> settings = loadSettings();
		ArrayList<SettingListAdapter> groups = new ArrayList<SettingListAdapter>();

		ArrayList<SettingEntry> group = null;

		// Example: entries A, -1, B, C, -1, -1 give groups [A] and [B, C]; a leading, trailing or
		// repeated separator adds no empty group, since a group is created only when a real entry
		// arrives.
		for (SettingEntry entry : settings) {
			if (entry.index == -1) {
				if (group != null) {
					groups.add(new SettingListAdapter(this, group));
					group = null;
				}
				continue;
			}
			if (group == null) {
				group = new ArrayList<SettingEntry>();
			}

			group.add(entry);
		}

		// The last group has no closing separator, so it is added after the loop.
		if (group != null) {
			groups.add(new SettingListAdapter(this, group));
		}
		groupedList.setItems(groups);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skin drawable 19 is set on the background each time, once the layout from onCreate
		// exists.
		super.findViewById(R.id.bg).setBackgroundDrawable(
				presenter.getSkinResources().getDrawable(19));
		SmsDialogManager.setEnabled(true);
		// Rebuilding on each resume means settings changed elsewhere show when the screen returns.
		buildSettingGroups();
	}
}
