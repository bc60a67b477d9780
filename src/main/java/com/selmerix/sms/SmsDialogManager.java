package com.selmerix.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

import java.util.ArrayList;

public final class SmsDialogManager
{
	private static SmsDialogManager instance = new SmsDialogManager();
	private boolean enabled = true;

	private SmsDialogManager()
	{
	}

	public static void setEnabled(boolean enabled)
	{
		instance.enabled = enabled;
	}

	public static boolean shouldShowDialog(Context context)
	{
		if (!instance.enabled)
		{
			return false;
		}
		else
		{
			return AccountPrefs.getBoolean(context, PrefKey.SHOW_NEW_SMS_DLG, false);
		}
	}

	public synchronized static void checkDefaultSmsApp(Context context)
	{
		context = context.getApplicationContext();

		new Intent(Intent.ACTION_SENDTO);

		ArrayList<IntentFilter> filterList = new ArrayList<IntentFilter>();
		ArrayList<ComponentName> prefActList = new ArrayList<ComponentName>();

		context.getPackageManager().getPreferredActivities(filterList, prefActList, null);

		for (int i = filterList.size() - 1; i >= 0; i--)
		{
			IntentFilter filter = filterList.get(i);
			for (int j = filter.countActions() - 1; j >= 0; j--)
			{
				String action = filter.getAction(j);
				if (action.equals(Intent.ACTION_SENDTO))
				{
					ComponentName activity = prefActList.get(i);
					String pkgName = activity.getPackageName();
					// The outcome of this check is not used
					pkgName.equals("com.selmerix");
				}
			}
		}
	}
}
