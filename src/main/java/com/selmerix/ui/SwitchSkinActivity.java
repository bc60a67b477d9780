package com.selmerix.ui;

import android.os.Bundle;
import android.view.View;

import com.selmerix.R;
import com.selmerix.skin.SkinData;
import com.selmerix.skin.SkinLoader;
import com.selmerix.skin.SkinManager;

import java.util.ArrayList;

/**
 * Lists the installed skins; a tap applies that skin. The current one is marked in its summary.
 */
public class SwitchSkinActivity extends BaseSettingActivity implements View.OnClickListener {
	private ArrayList skins;

	public final ArrayList loadSettings() {
		skins = SkinLoader.findSkins(this);
		SkinData current = SkinManager.getInstance(this).getCurrentSkin();
		ArrayList list = new ArrayList();
		list.add(new SettingEntry());
		for (int i = 0; i < skins.size(); i++) {
			SkinData skin = (SkinData) skins.get(i);
			SettingEntry entry = new SettingEntry(skin.getName(), 176, i);
			if (current != null && skin.getId().equals(current.getId()))
				entry.summary = getString(R.string.skin_current);
			list.add(entry);
		}
		return list;
	}

	public void onClick(View v) {
		SettingEntry item = (SettingEntry) v.getTag();
		SkinManager.getInstance(this).applySkin(this, (SkinData) skins.get(item.index));
		buildSettingGroups();
	}

	public final void onSkinChanged() {
		applyTitleStyle(R.string.setting_theme);
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTitleStyle(R.string.setting_theme);
	}
}
