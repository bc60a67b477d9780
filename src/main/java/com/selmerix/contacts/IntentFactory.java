package com.selmerix.contacts;

import android.content.Context;
import android.content.Intent;

import com.selmerix.data.FlaggedContact;

/**
 * A group with its ringtone, as listed by GroupRingtoneStore; also builds the intents that open
 * the app's screens from notifications.
 */
public final class IntentFactory {
	private final FlaggedContact group;
	private final String ringtoneUri;
	private final String ringtoneName;

	public IntentFactory(FlaggedContact group, String ringtoneUri, String ringtoneName) {
		this.group = group;
		this.ringtoneUri = ringtoneUri;
		this.ringtoneName = ringtoneName;
	}

	public final FlaggedContact getGroup() {
		return group;
	}

	public final FlaggedContact getContact() {
		return group;
	}

	/**
	 * null when the group has no ringtone of its own.
	 */
	public final String getRingtoneUri() {
		return ringtoneUri;
	}

	public final String getRingtoneName() {
		return ringtoneName;
	}

	/**
	 * Notifications and the service start screens outside an activity, hence a new task.
	 */
	public static Intent createIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static Intent create(Context context, Class<?> cls) {
		return createIntent(context, cls);
	}
}
