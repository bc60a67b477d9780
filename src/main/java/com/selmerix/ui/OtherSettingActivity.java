/*
 * Builds the list for the "other settings" screen and handles taps on it. Blank SettingEntry rows
 * separate five items, each built with an index 0..4 that onClick switches on. Index 0 opens a
 * single-choice dialog for the home view, index 1 a dialog of keypad vibrate and sound toggles,
 * and indexes 2..4 start their own activities.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.ui.activity.QuickDialActivity;

import java.util.ArrayList;

public class OtherSettingActivity extends BaseSettingActivity implements View.OnClickListener {

  @Override
  public final ArrayList loadSettings() {
    ArrayList list = new ArrayList();
    list.add(new SettingEntry());
    // HOME_VIEW indexes R.array.views; the stored value must stay within that array's bounds.
    // MainActivity reads the same value as its starting tab.
    int homeView = AccountPrefs.getInt(this, PrefKey.HOME_VIEW, 0);
    String[] viewNames = getResources().getStringArray(R.array.views);
    list.add(new SettingEntry(getString(R.string.setting_home) + viewNames[homeView], 158, 0));

    list.add(new SettingEntry());
    list.add(new SettingEntry(getString(R.string.setting_keyboard), 159, 1));

    list.add(new SettingEntry());
    list.add(new SettingEntry(getString(R.string.setting_homeloc), 160, 2, EntryType.MORE));

    list.add(new SettingEntry());
    list.add(new SettingEntry(getString(R.string.quick_dial), 178, 3));

    list.add(new SettingEntry());
    list.add(new SettingEntry(getString(R.string.ring_setting_title), 175, 4, EntryType.MORE));

    return list;
  }

  @Override
  public void onClick(View v) {
    // The SettingEntry comes from the clicked view's tag; its index is the third constructor
    // argument used in loadSettings.
    SettingEntry entry = (SettingEntry) v.getTag();
    switch (entry.index) {
    case 0: {
      // A one-element array, so ChoiceSelectListener can change the choice and
      // HomeViewSaveListener can read it when OK is pressed; the dialog opens with the stored
      // value checked.
      final int[] checkedViewIdx = { AccountPrefs.getInt(this, PrefKey.HOME_VIEW, 0) };
      new AlertDialog.Builder(this).setTitle(R.string.home_title)
          .setSingleChoiceItems(R.array.views, checkedViewIdx[0], new ChoiceSelectListener(checkedViewIdx))
          .setPositiveButton(R.string.ok, new HomeViewSaveListener(this, checkedViewIdx)).create()
          .show();
      break;
    }
    case 1: {
      View view = LayoutInflater.from(this).inflate(R.layout.key_setting_dialog, null);
      ToggleButton haptic = (ToggleButton) view.findViewById(R.id.toggle_haptic);
      ToggleButton sound = (ToggleButton) view.findViewById(R.id.toggle_sound);

      // values[0] holds vibrate and values[1] holds sound, both defaulting to true like onResume
      // in NewMessageActivity. The toggle listeners write into this array, and the same array is
      // handed to the OK button's listener.
      final boolean[] values = {
          AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_VIBRATE, true),
          AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_SOUND, true) };

      // Both toggles share the same on and off labels.
      String textOn = getResources().getString(R.string.on);
      String textOff = getResources().getString(R.string.off);
      haptic.setTextOn(textOn);
      haptic.setTextOff(textOff);
      sound.setTextOn(textOn);
      sound.setTextOff(textOff);

      haptic.setChecked(values[0]);
      sound.setChecked(values[1]);
      haptic.setOnCheckedChangeListener(new CheckboxZeroListener(values));
      sound.setOnCheckedChangeListener(new CheckboxOneListener(values));
      new AlertDialog.Builder(this).setTitle(R.string.key_setting).setView(view)
          .setPositiveButton(R.string.ok, new SettingsSaveListener(this, values))
          .setNegativeButton(R.string.cancel, new NoOpDialogListener()).create().show();
      break;
    }
    case 2: {
      Intent intent = new Intent(this, HomeLocationActivity.class);
      startActivity(intent);
      break;
    }
    case 3: {
      startActivity(new Intent(this, QuickDialActivity.class));
      break;
    }
    case 4: {
      startActivity(new Intent(this, RingSettingActivity.class));
      break;
    }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.setting_other);
  }
}
