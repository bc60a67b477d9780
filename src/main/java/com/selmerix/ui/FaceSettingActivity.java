/*
 * Appearance settings screen with entries for home view (index 0), theme (1), text size (2),
 * thumbnail display (3) and widget background (4). loadSettings builds each title with its current
 * value, onClick dispatches on the entry index to a dialog, another screen or a preference flip,
 * and onCheckChanged binds the thumbnail checkbox. refreshSettings updates the header title and
 * then reruns the base onResume.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.util.DisplaySettings;

import java.util.ArrayList;

public class FaceSettingActivity extends BaseSettingActivity implements
		View.OnClickListener {

	@Override
	public final ArrayList loadSettings() {
		ArrayList itemList = new ArrayList();
		itemList.add(new SettingEntry());

		// The stored index selects an entry of the views array and must be within its bounds.
		// Example: HOME_VIEW 1 gives the setting_home text, a space, then views[1].
		final int viewIndex = AccountPrefs.getInt(this, PrefKey.HOME_VIEW, 0);
		String[] views = getResources().getStringArray(R.array.views);
		SettingEntry homeViewItem = new SettingEntry(getString(R.string.setting_home)
				+ " " + views[viewIndex], 181, 0, EntryType.NORMAL);
		itemList.add(homeViewItem);

		itemList.add(new SettingEntry());

		itemList.add(new SettingEntry(getString(R.string.setting_thumbnail_display),
				210, 3, EntryType.CHECKBOX));

		itemList.add(new SettingEntry());

		SettingEntry fontSizeItem = new SettingEntry(getString(R.string.setting_textsize)
				+ ": " + DisplaySettings.getTextSizeName(this), 203, 2, EntryType.MORE);
		itemList.add(fontSizeItem);

		SettingEntry themeItem = new SettingEntry(getString(R.string.setting_theme)
				+ ": " + DisplaySettings.getThemeName(this), 200, 1, EntryType.MORE);
		itemList.add(themeItem);

		SettingEntry widgetBackgroundItem = new SettingEntry(getString(R.string.setting_widget_background) + ": " + DisplaySettings.getWidgetBackgroundName(this), 226, 4, EntryType.MORE);
		itemList.add(widgetBackgroundItem);

		return itemList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_face);
	}

	@Override
	public final void refreshSettings() {
		updateTitle(R.string.setting_face);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		SettingEntry sItem = (SettingEntry) v.getTag();
		switch (sItem.index) {
		case 0:
			// A one-element array lets the choice listener store the picked index and the confirm
			// listener read the same value.
			final int[] viewIndex = { AccountPrefs.getInt(this,
					PrefKey.HOME_VIEW, 0) };
			AlertDialog viewDlg = new AlertDialog.Builder(this).setTitle(
					R.string.home_title).setSingleChoiceItems(R.array.views,
					viewIndex[0], new ViewChoiceListener(viewIndex))
					.setPositiveButton(R.string.ok,
							new ViewConfirmListener(this, viewIndex)).create();
			viewDlg.show();
			break;
		case 1:
			startActivity(new Intent(this, SwitchSkinActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, SwitchTextSizeActivity.class));
			break;
		case 3:
			// Flips the stored flag, whose default is true, then rebuilds so the checkbox shows
			// the new value.
			boolean checked = AccountPrefs.getBoolean(this,
					PrefKey.THUMBNAIL_DISPLAYS, true);
			AccountPrefs.putBoolean(this, PrefKey.THUMBNAIL_DISPLAYS,
					!checked);
			buildSettingGroups();
			break;
		case 4:
			// Falls into default, which only breaks, so this acts like the other cases.
			startActivity(new Intent(this, SwitchWidgetBackgroundActivity.class));
		default:
			break;
		}

	}

	@Override
	protected final void onCheckChanged(CheckBox checkBox, SettingEntry sItem) {
		if (checkBox == null)
			return;
		// Only the thumbnail row at index 3 is bound; any other checkbox row is left untouched.
		if (sItem.kind == EntryType.CHECKBOX && sItem.index == 3) {
			boolean checked = AccountPrefs.getBoolean(this,
					PrefKey.THUMBNAIL_DISPLAYS, true);
			checkBox.setChecked(checked);
			checkBox.setOnCheckedChangeListener(new FaceCheckListener(this));
		}
	}
}
