/*
 * Main-thread handler for a worker's messages. Message 201 finds the oldest incoming message newer
 * than latestDate across SMS, MMS and private messages and advances latestDate to it. When popups
 * are enabled, it then holds a wake lock and either launches the popup activity or adds the
 * message to the open one. Message 200 reloads everything.
 */
package com.selmerix.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.selmerix.data.BaseMessage;
import com.selmerix.data.MmsMessage;
import com.selmerix.data.SmsMessage;
import com.selmerix.sms.WakeLockHolder;
import com.selmerix.sms.SmsDialogManager;
import com.selmerix.ui.activity.SmsPopupActivity;
import com.selmerix.util.CallHelper;
import com.selmerix.yms.model.PrivateMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

final class SmsNotificationHandler extends Handler {
	private WorkerRunnable owner;


	SmsNotificationHandler(WorkerRunnable nDialogMgr) {
		this.owner = nDialogMgr;
	}


	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 201:
			// Each of the three queries adds at most one row, so the list holds up to three
			// candidates.
			final ArrayList messages = 
					new ArrayList( 1 );

			SmsMessage.queryMessages(
				owner.owner.context,
				"type=1 and date>'" +
				owner.owner.latestDate + "'",
				"date ASC LIMIT 1",
				messages, null
			);

			// MMS dates are multiplied by 1000 so they compare in the same millisecond units as
			// latestDate.
			MmsMessage.queryMessages(
				owner.owner.context,
				"msg_box=1 and date * 1000 > " +
				owner.owner.latestDate,
				"date ASC LIMIT 1",
				messages, null
			);

			PrivateMessage.loadMessages(
				owner.owner.context,
				"type=1 and date> " +
				owner.owner.latestDate,
				"date ASC LIMIT 1",
				messages, null
			);

			// The list is sorted by BaseMessage's natural order, and its first element is taken as
			// the message to announce.
			Collections.sort( messages );

			if (messages.size() > 0)
			{
				final BaseMessage message =
						(BaseMessage) messages.get( 0 );

				// Advancing latestDate before any display means the same message is not picked
				// again by the next 201.
				owner.owner.latestDate = message.getDate();

				if (SmsDialogManager.shouldShowDialog(owner.owner.context))
				{
					final Context context = owner.owner.context;

					// The popupActivity check and the launch-or-append step both run under
					// activityLock.
					synchronized (owner.owner.activityLock) {
						WakeLockHolder.acquireWakeLock(context);
						// A new Timer releases the wake lock after 10 seconds; its task cancels
						// itself after the first run.
						new Timer("release sms wake lock").schedule(new WakeLockReleaseTask(), 10000L, 10000L);

						// With no popup showing, starts one in a new task, as required when
						// starting an activity from a non-activity context; otherwise the message
						// is added to the open popup.
						if ( owner.owner.popupActivity == null ) {
							final Intent intent =
									new Intent( context, SmsPopupActivity.class );

							intent.setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK );
							intent.putExtra(
								"number", message.getAddress() );
							intent.putExtra(
								"text", CallHelper.getMessageSummary(context, message) );
							intent.putExtra(
								"name", message.getDisplayName() );
							intent.putExtra(
								"date", message.getDate() );

							final String extra =
								"pid = " + message.getSubtype();

							intent.putExtra( "photoid", message.getSubtype() );
							intent.putExtra( "convid", message.getThreadId() );
							intent.putExtra( SmsPopupActivity.typeExtraKey, 0 );
							intent.setData( message.getUri() );
							
							context.startActivity( intent );
						}
						else {
							owner.owner.popupActivity.addMessage( message );
						}
					}
				}
			}

			break;

		case 200:
			owner.owner.reloadAll();
			break;
		}
	}
}
