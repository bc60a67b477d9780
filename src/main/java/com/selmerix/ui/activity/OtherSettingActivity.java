/*
 * Settings page for miscellaneous options. buildItems lists rows, each tagged with an index, and
 * onClick switches on that index to open a dialog or another settings screen. The home view and
 * key feedback choices are kept in AccountPrefs through dialog listener classes that share small
 * arrays with the dialogs.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseSettingActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.ui.HomeLocationActivity;

import java.util.ArrayList;

public class OtherSettingActivity extends BaseSettingActivity implements View.OnClickListener {
	@Override
	public final ArrayList buildItems() {
		ArrayList list = new ArrayList();
		// No-argument items sit between the titled rows; each titled row carries its click index
		// as the third argument.
		list.add(new SettingItem());
		
		// The stored home view is an index into R.array.views, and its label is appended to the
		// row title, so the stored value must stay within that array.
		int index = AccountPrefs.getInt(this, PrefKey.HOME_VIEW, 0);
		String[] views = getResources().getStringArray(R.array.views);
		list.add(new SettingItem(getString(R.string.setting_home)+ " "+views[index], 199, 0, ItemType.NORMAL));
		list.add(new SettingItem());
		list.add(new SettingItem(getString(R.string.setting_keyboard), 200, 1, ItemType.NORMAL));
		list.add(new SettingItem(getString(R.string.setting_homeloc), 201, 2, ItemType.MORE));
		list.add(new SettingItem());
		list.add(new SettingItem(getString(R.string.quick_dial), 220, 3, ItemType.MORE));
		list.add(new SettingItem(getString(R.string.ring_setting_title), 217, 4, ItemType.MORE));
		return list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_other);
	}
	
	@Override
	public void onClick(View v) {
		SettingItem item = (SettingItem)v.getTag();
		int index = item.index;
		switch(index) {
		case 0:
			int view = AccountPrefs.getInt(this, PrefKey.HOME_VIEW, 0);
			// A one-element array lets the single-choice listener record the pick and the OK
			// listener read it back.
			final int[] selectedIndex = {view};
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.home_title)
			.setSingleChoiceItems(R.array.views, selectedIndex[0], new SingleChoiceListener(selectedIndex))
			.setPositiveButton(R.string.ok, new HomeViewOkListener(this, selectedIndex)).create();
			
			dialog.show();
			break;
		case 1:
			LayoutInflater inflater = LayoutInflater.from(this);
			View content = inflater.inflate(R.layout.key_setting_dialog, null);
			final CheckBox hapticBox = (CheckBox)content.findViewById(R.id.checkbox_haptic);
			final CheckBox soundBox = (CheckBox)content.findViewById(R.id.checkbox_sound);
			boolean haptic = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_VIBRATE, true);
			boolean sound = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_SOUND, true);
			// temp holds haptic then sound, starting from stored values that default to on; the
			// checkboxes, the multi-choice list and the OK listener all share it.
			final boolean[] temp = {haptic, sound};
			hapticBox.setChecked(haptic);
			soundBox.setChecked(sound);
			
			hapticBox.setOnCheckedChangeListener(new HapticCheckListener(temp));
			
			soundBox.setOnCheckedChangeListener(new SoundCheckListener(temp));
			
			String[] settings = {getString(R.string.key_haptic_setting), getString(R.string.key_sound_setting)};
			new AlertDialog.Builder(this).setTitle(R.string.key_setting)
			.setMultiChoiceItems(settings, temp, new MultiChoiceListener())
			.setPositiveButton(R.string.ok, new KeySettingOkListener(this, temp)).setNegativeButton(R.string.cancel, new KeySettingCancelListener())
			.create().show();
			break;
		// Indexes 2 to 4 each open a separate screen.
		case 2:
			startActivity(new Intent(this, HomeLocationActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, QuickDialActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, RingSettingActivity.class));
			break;
		}
		
	}
}
