/*
 * Shows a MergeAccountListView as its content and adds the merge_menu items to the options menu;
 * returning true from onCreateOptionsMenu lets that menu display.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.selmerix.R;
import com.selmerix.ui.page.MergeAccountListView;

public class SelectMergeAccountActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(new MergeAccountListView(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.merge_menu, menu);
        return true;
    }
}
