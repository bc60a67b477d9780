/*
 * Hosts a FavoritePickView as this activity's whole content page. The field is package-visible so
 * the pick tab host can read its selected ids directly.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.ui.page.FavoritePickView;

public class SmsPickFavoriteActivity  extends BaseActivity {
    FavoritePickView favoritePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	favoritePicker = new FavoritePickView(this);
	setContentPage(favoritePicker);
    }
    
}
