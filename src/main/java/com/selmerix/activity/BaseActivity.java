package com.selmerix.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the fragment screens: a support FragmentActivity, so the screens place their fragments
 * through getSupportFragmentManager() and keep the window's action bar.
 */
public class BaseActivity extends FragmentActivity {
}
