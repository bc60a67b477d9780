/*
 * Binds call log entries to list rows for DialActivity. createViewHolder caches each row's views
 * once. bindView looks up the matching contact, then fills the photo, name, date with optional
 * location, direction icon, repeat count, phone type label and network mode icon. It also attaches
 * click listeners and a context menu to the number area. Location lookups are written back into
 * the log item so later binds reuse them. A touch scroll on a non-empty list calls
 * setHideButtonVisible(false) on the activity while isHardKeyboardHidden() is false.
 */
package com.selmerix.ui;

import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactGroup;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PhoneLocator;
import com.selmerix.util.SimInfo;
import com.selmerix.util.TimeFormatter;
import com.selmerix.view.ImageListAdapter;

import java.util.ArrayList;

final class CallLogAdapter extends ImageListAdapter {

	final DialActivity activity;
	private com.selmerix.contacts.ContactRepository contactManager;
	private PhoneLocator callLogHelper;

	public CallLogAdapter(DialActivity dialActivity, Context context, int resource, ArrayList objects) {
		super(context, resource, objects, R.dimen.image_size_calllog_list);
		activity = dialActivity;
		contactManager = com.selmerix.contacts.ContactRepository.getInstance(context);
		callLogHelper = new PhoneLocator(context);
	}

	@Override
	public final Object createViewHolder(View view) {
		// One holder per inflated row, so bindView can reach the views without searching the
		// layout again.
		CallLogEntryHolder callLogViewHolder = new CallLogEntryHolder();
		callLogViewHolder.thumbnail = ((ImageView) view.findViewById(R.id.log_thumnail));
		callLogViewHolder.displayName = ((android.widget.TextView) view.findViewById(R.id.log_displayname));
		callLogViewHolder.infoView = ((android.widget.TextView) view.findViewById(R.id.log_info));
		callLogViewHolder.stateIcon = ((ImageView) view.findViewById(R.id.log_state));
		callLogViewHolder.countView = ((android.widget.TextView) view.findViewById(R.id.log_count));
		callLogViewHolder.numberArea = view.findViewById(R.id.number_area);
		view.findViewById(R.id.call_area);
		callLogViewHolder.modeIcon = (ImageView) view.findViewById(R.id.cg);
		callLogViewHolder.modeIcon = ((ImageView) view.findViewById(R.id.cg));
		callLogViewHolder.typeLabel = ((android.widget.TextView) view.findViewById(R.id.log_type));
		return callLogViewHolder;
	}

	@Override
	public final void bindView(Object entry, int position, View itemView) {
		ContactGroup log = (ContactGroup) entry;
		// contact may be null, and then photo id 0 is passed to loadImage.
		Contact contact = contactManager.getContact(log.getTimestamp());
		CallLogEntryHolder logHolder = (CallLogEntryHolder) getViewHolder(itemView, log);
		long photoId = contact != null ? contact.getPhotoId() : 0;
		loadImage(logHolder.thumbnail, photoId);

		String displayName = log.resolveName(contact);
		// A null name passes through unchanged. Exactly "-2" becomes the private number text. Any
		// other name that starts with "-" and is at most three characters long, such as "-1" or
		// "-10", becomes the unknown number text.
		if (displayName != null) {
			if (displayName.equals("-2")) {
				displayName = activity.getString(R.string.private_number);
			} else if (displayName.startsWith("-") && displayName.length() <= 3) {
				displayName = activity.getString(R.string.unknown_number);
			}
		}
		logHolder.displayName.setText(displayName);
		// The location mode is reloaded on every bind, so a changed setting applies at once. Mode
		// 2, or any nonzero mode when a contact is known, shows no location. Otherwise the value
		// cached in the log's display name is used, or a fresh lookup that is then cached.
		// Example: mode 1, no contact, lookup result "X" gives "<date> X".
		callLogHelper.loadLocationMode();
		String location = "";
		int locationMode = callLogHelper.getLocationMode();
		if (locationMode == 2 || (locationMode != 0 && contact != null)) {
			location = "";
		} else {
			if (log.getDisplayName() != null) {
				location = " " + log.getDisplayName();
			} else {
				String pl = callLogHelper.resolveLocation(log.getPhone());
				if (!TextUtils.isEmpty(pl)) {
					location = " " + pl;
					log.setDisplayName(pl);
				} else {
					location = "";
				}
			}
		}
		logHolder.infoView.setText(TimeFormatter.formatDate(inflater.getContext(), log.getDate()) + location);
		// Incoming, outgoing and missed calls choose theme icons; any other type leaves the icon a
		// recycled row already had.
		switch (log.getSourceType()) {
		default:
			break;
		case CallLog.Calls.INCOMING_TYPE:
			logHolder.stateIcon.setImageDrawable(activity.presenter.getSkinResources().getDrawable(103));
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			logHolder.stateIcon.setImageDrawable(activity.presenter.getSkinResources().getDrawable(102));
			break;
		case CallLog.Calls.MISSED_TYPE:
			logHolder.stateIcon.setImageDrawable(activity.presenter.getSkinResources().getDrawable(104));
			break;
		}
		// Counts of 1 or less hide the view. Counts from 2 to 99
		// show "(n)", for example 5 shows "(5)", and anything above 99 shows "(99+)".
		logHolder.countView.setVisibility(log.getRecordCount() <= 1 ? View.GONE : View.VISIBLE);
		if (log.getRecordCount() > 99) {
			logHolder.countView.setText("(99+)");
		} else if (log.getRecordCount() > 1) {
			logHolder.countView.setText("(" + log.getRecordCount() + ")");
		} else {
			logHolder.countView.setText("");
		}

		// New listeners are made on every bind so they capture this row's log and position. The
		// number area's tag carries the log for the context menu the activity registers.
		logHolder.stateIcon.setOnClickListener(new ContactPhoneClickListener(log));
		logHolder.numberArea.setOnClickListener(new LogDetailClickListener(this, position));
		logHolder.numberArea.setTag(log);
		activity.registerForContextMenu(logHolder.numberArea);

		String lable = "";

		// Only contacts with more than one phone get a type label. PhoneNumberUtils.compare
		// matches numbers loosely across formatting differences, and if several numbers match, the
		// last one's label wins.
		if (contact != null && contact.getPhones().size() > 1) {
			for (PhoneEntry entry2 : (ArrayList<PhoneEntry>) contact.getPhones()) {
				if (PhoneNumberUtils.compare(entry2.getNumber(), log.getPhone())) {
					lable = "(" + ContactsContract.CommonDataKinds.Phone.getTypeLabel(itemView.getResources(),
							entry2.getSubtype(), entry2.getDisplayText()) + ")";
				}
			}
		}

		logHolder.typeLabel.setText(lable);
		// Kind 0 hides the mode icon. A kind equal to SimInfo.typeGsm or SimInfo.typeCdma shows
		// the matching drawable. Any other nonzero kind leaves the visibility and image of the
		// recycled row unchanged.
		int mode = log.getKind();
		String tag = "log activity, mode = " + mode;
		switch (mode) {
		case 0:
			logHolder.modeIcon.setVisibility(View.GONE);
			break;
		default:
			if (mode == SimInfo.typeGsm) {
				logHolder.modeIcon.setVisibility(View.VISIBLE);
				logHolder.modeIcon.setImageResource(R.drawable.g);
			} else if (mode == SimInfo.typeCdma) {
				logHolder.modeIcon.setVisibility(View.VISIBLE);
				logHolder.modeIcon.setImageResource(R.drawable.c);
			}
			break;
		}

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !activity.isHardKeyboardHidden() && getCount() > 0) {
			activity.setHideButtonVisible(false);
		}
	}
}
