/*
 * Hosts a single fragment full-screen. The fragment class and its argument bundle travel in the
 * intent extras "class" and "arguments", which the static start, createIntent and startForResult
 * helpers fill. A ringtone picker intent instead shows RingtonePickerFragment with the incoming
 * intent. Back presses are first offered to the hosted fragment if it implements BackHandler or
 * ExitHandler, and results with request code 5668 go to ActivityResultHandler.
 */
package com.selmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.yl.libs.util.ActivityResultHandler;

import java.lang.reflect.Constructor;

public class BlankActivity extends BaseActivity {

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
           finish();
        }
        if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(getIntent().getAction())) {
           showRingtonePicker();
        }
        else
        {
            Object extra = getIntent().getSerializableExtra("class");
            // Rejects a missing extra, or a class that is not a Fragment, before the cast, so
            // asSubclass cannot fail.
            if (!(extra instanceof Class) || !Fragment.class.isAssignableFrom((Class<?>) extra)) {
                throw new IllegalArgumentException("Not a Fragment class: " + extra);
            }
            Class<? extends Fragment> clazz = ((Class<?>) extra).asSubclass(Fragment.class);
            // Only the first public constructor is used, and it is called with no arguments. Since
            // getConstructors returns constructors in no fixed order, hosted fragments should
            // declare just one public no-argument constructor. Any failure in newInstance is
            // rethrown as IllegalArgumentException.
            Constructor constructor = clazz.getConstructors()[0];
            try {
                fragment = (Fragment)constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Exception:" + e);
            }
            if (fragment == null) {
                throw new IllegalArgumentException(
                    "Can not found the Constructor according to the parameters");
            }
            // The bundle is null when the two-argument start was used.
            fragment.setArguments(getIntent().getBundleExtra("arguments"));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, fragment).commitAllowingStateLoss();
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static void start(Activity activity, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(activity, BlankActivity.class);
        intent.putExtra("class", fragmentClass);
        intent.putExtra("arguments", bundle);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Class<? extends Fragment> fragmentClass) {
        start(activity, fragmentClass, null);
    }

    public static Intent createIntent(Activity activity, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(activity, BlankActivity.class);
        intent.putExtra("class", fragmentClass);
        intent.putExtra("arguments", bundle);
        return intent;
    }

    public static void startForResult(Fragment fragment, int requestCode, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(fragment.getActivity(), BlankActivity.class);
        intent.putExtra("class", fragmentClass);
        intent.putExtra("arguments", bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void showRingtonePicker() {
        // The picker reads the incoming intent itself, so this mode needs no "class" extra.
        RingtonePickerFragment f = new RingtonePickerFragment();
        f.setIntent(getIntent());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, f).commit();
    }

    @Override
    public void onBackPressed() {
       // A handler that returns true consumes the press.
       if (fragment instanceof BackHandler) {
            if (((BackHandler)fragment).handleBackPressed()) {
                return;
            } else {
                super.onBackPressed();
            }
        }else if (fragment instanceof ExitHandler)
        {
            if(((ExitHandler) fragment).handleExit()) return;
            else super.onBackPressed();
        }
        else super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests started with code 5668 are handled by ActivityResultHandler with this activity;
        // all others get the default handling.
        if (requestCode == 5668) {
            ActivityResultHandler.handleActivityResult(this, requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    
}
