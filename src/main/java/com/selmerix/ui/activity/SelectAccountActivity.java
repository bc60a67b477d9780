/*
 * Settings-styled screen whose content is an AccountListView; onCreate applies the theme and the
 * setting_list layout before handing that view to setContent, and the class adds nothing else.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.R;
import com.selmerix.helper.ActivityThemeHelper;
import com.selmerix.ui.page.AccountListView;
import com.selmerix.ui.view.ActivityContentView;

public class SelectAccountActivity extends BaseActivity implements ActivityContentView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityThemeHelper.applyTheme(this);
        setContentView(R.layout.setting_list);
        setContent(new AccountListView(this));
    }
}
