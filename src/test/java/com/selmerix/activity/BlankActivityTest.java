package com.selmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The fragment host answering the system's ringtone picker intent, and its "class" extra rule.
 */
@RunWith(RobolectricTestRunner.class)
public class BlankActivityTest {

    private static Intent pickerIntent(boolean showSilent) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.setClass(RuntimeEnvironment.getApplication(), BlankActivity.class);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        return intent;
    }

    private static ListView pickerList(BlankActivity activity) {
        ListFragment f = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return f.getListView();
    }

    @Test
    public void ringtonePickerReturnsTheChosenTone() {
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, pickerIntent(false))
                .setup().get();
        ListView list = pickerList(activity);
        assertEquals("Default ringtone", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri picked = shadow.getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, picked);
    }

    @Test
    public void silenceIsReturnedAsNoUri() {
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, pickerIntent(true))
                .setup().get();
        ListView list = pickerList(activity);
        assertEquals("Silent", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
    }

    /** A hosted fragment that keeps the screen on back while its argument "hold" is set. */
    public static class HoldingFragment extends Fragment implements BackHandler {
        @Override
        public boolean handleBackPressed() {
            return getArguments().getBoolean("hold");
        }
    }

    private static BlankActivity hostHolding(boolean hold) {
        Bundle args = new Bundle();
        args.putBoolean("hold", hold);
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        Intent intent = BlankActivity.createIntent(caller, HoldingFragment.class, args);
        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
        activity.onBackPressed();
        return activity;
    }

    @Test
    public void backGoesToTheHostedFragmentFirst() {
        BlankActivity held = hostHolding(true);
        assertTrue(held.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HoldingFragment);
        assertFalse(held.isFinishing());

        assertTrue(hostHolding(false).isFinishing());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aClassThatIsNoFragmentIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class);
        intent.putExtra("class", String.class);
        Robolectric.buildActivity(BlankActivity.class, intent).setup();
    }
}
