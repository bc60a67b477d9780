package com.selmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selmerix.util.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The contact shortcut: asks the launcher for a home-screen shortcut to the contacts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactShortcutReciActivityTest {

    @Test
    public void installsAShortcutToTheContactsTab() {
        ContactShortcutReciActivity activity = Robolectric.buildActivity(ContactShortcutReciActivity.class)
                .setup().get();
        assertTrue(activity.isFinishing());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals(IntentHelper.ACTION_INSTALL_SHORTCUT, install.getAction());
        assertEquals("Contacts", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.selmerix.ui.InitActivity", launch.getComponent().getClassName());
        assertEquals("com.selmerix.action.main2", launch.getAction());
    }
}
