/*
 * Keeps per-group ringtones in the RingtoneColumns table and copies them onto each member's record
 * in the system contacts provider. setGroupRingtone writes or deletes the group row, then pushes
 * the same value to every contact in the group. setContactRingtone sets one raw contact's
 * aggregate contact directly. getGroupRingtones joins the repository's group list with the stored
 * rows to build IntentFactory entries with display titles, falling back to the default-ringtone
 * string. buildPickerIntent prepares the system picker with the current choice preselected.
 */
package com.selmerix.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.selmerix.R;
import com.selmerix.data.FlaggedContact;
import com.selmerix.provider.RingtoneColumns;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class GroupRingtoneStore {

	/**
	 * Column order matters: loadRingtoneMap reads group_id at index 1 and ringtone at index 2.
	 */
	private final static String[] projection = {
		"_id",
		"group_id",
		"ringtone"
	};

	private Context context;


	public GroupRingtoneStore(Context context) {
		this.context = context;
	}


	/**
	 * Maps group id to the stored ringtone URI string for the given groups. A group without a row
	 * is absent from the map, and when rows repeat a group id, the last row read wins.
	 */
	private TreeMap loadRingtoneMap(List groups) {
		final TreeMap map = new TreeMap();

		final String groupIds =
				CommonUtils.joinContactIds(groups);

		final Cursor resultCursor =
				context.getContentResolver().query(
					RingtoneColumns.contentUri,
					projection,
					"group_id in (" + groupIds + ")",
					null,
					null
				);

		while (resultCursor.moveToNext())
		{
			final long groupId = resultCursor.getLong(1);
			final String ringtone = resultCursor.getString(2);
			
			map.put(groupId, ringtone);
		}

		resultCursor.close();
		return map;
	}


	/**
	 * Builds a picker limited to ringtones, with a Default entry and no Silent entry. A null
	 * ringtone preselects the system default ringtone URI.
	 */
	public static Intent buildPickerIntent(String ringtone) {
		final Intent intent = new Intent(
			"android.intent.action.RINGTONE_PICKER"
		);

		intent.putExtra(
			"android.intent.extra.ringtone.SHOW_DEFAULT",
			true
		);
		intent.putExtra(
			"android.intent.extra.ringtone.TYPE",
			RingtoneManager.TYPE_RINGTONE
		);
		intent.putExtra(
			"android.intent.extra.ringtone.SHOW_SILENT",
			false
		);

		Uri existing = RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_RINGTONE);

		if (ringtone != null)
			existing = Uri.parse(ringtone);

		intent.putExtra(
			"android.intent.extra.ringtone.EXISTING_URI",
			existing
		);

		return intent;
	}


	/**
	 * Copies a group's ringtone to its members in two steps: it collects the distinct member
	 * contact ids, then updates Contacts in one statement.
	 */
	private void updateContactRingtones(
			long groupId, String ringtone) {
		// find the contacts in this group
		final String[] dataCols = {
			"contact_id"
		};

		final StringBuilder sb =
				new StringBuilder();

		// Rows come sorted by contact_id, so comparing each id with the previous one drops
		// duplicates; for example, 3, 3, 8 yields "3,8".
		long lastId = -1;

		final Cursor resultCursor =
				context.getContentResolver().query(
					Data.CONTENT_URI,
					dataCols,
					"data1=" + groupId +
					" and mimetype=\"vnd.android.cursor.item/group_membership\"",
					null,
					"contact_id"
				);

		while (resultCursor.moveToNext())
		{
			final long contactId = resultCursor.getLong(0);

			if (contactId != lastId)
			{
				// lastId is -1 only before the first append, so commas go only between ids.
				if (lastId >= 0)
					sb.append(",");

				sb.append(contactId);
				lastId = contactId;
			}
		}

		resultCursor.close();

		// A group with no members issues no update, so no empty IN list is ever sent.
		if (sb.length() == 0)
			return;

		final String selection =
				"_id in (" + sb + ")";

		context.getContentResolver().update(
			Contacts.CONTENT_URI,
			ringtoneValues(ringtone),
			selection,
			null
		);
	}


	/**
	 * A null ringtone is written as SQL null in the custom ringtone column.
	 */
	private static ContentValues ringtoneValues(String ringtone) {
		final ContentValues values = new ContentValues();

		values.put(
			Contacts.CUSTOM_RINGTONE,
			ringtone
		);
		return values;
	}


	/**
	 * Resolves a display title. A null URI, a default URI, or a URI that RingtoneManager cannot
	 * load all map to the default-ringtone string.
	 */
	public final String getRingtoneTitle(String uri)
	{
		if (uri == null || RingtoneManager.isDefault(Uri.parse(uri)))
			return context.getString(R.string.ring_default_ring);
		
		else
		{
			final Uri ringUri = Uri.parse(uri);
			final Ringtone ringtone = RingtoneManager.getRingtone(context, ringUri);
			
			if (ringtone == null)
				return context.getString(R.string.ring_default_ring);

			return ringtone.getTitle(context);
		}
	}


	public final ArrayList getGroupRingtones()
	{
		final ArrayList entries = new ArrayList();

		final List groups =
				ContactRepository.getInstance(context).getGroups(false);

		// With no groups, the ringtone table is not queried and an empty list is returned.
		if (groups.size() == 0)
			return entries;

		final String ringDefault = context.getString(R.string.ring_default_ring);
		final TreeMap ringtoneMap = loadRingtoneMap(groups);
		
		for (FlaggedContact group : (List<FlaggedContact>) groups)
		{
			final String ringtone = (String) ringtoneMap.get(group.getId());
			String title;

			// Groups without a stored row, or whose ringtone cannot be loaded, show the
			// default-ringtone title.
			if (ringtone == null)
				title = ringDefault;

			else
			{
				final Uri ringUri = Uri.parse(ringtone);
				final Ringtone ring = RingtoneManager.getRingtone(context, ringUri);
				
				if (ring != null)
					title = ring.getTitle(context);

				else
					title = ringDefault;
			}

			final IntentFactory factory = new IntentFactory(group, ringtone, title);
			entries.add(factory);
		}

		return entries;
	}


	/**
	 * Treats the argument as a raw contact id and looks up its aggregate contact id, then sets
	 * that contact's custom ringtone. If no raw contact row matches, id stays 0 and nothing is
	 * updated.
	 */
	public final void setContactRingtone(
				long contactId,
				String ringtone) {
		// look up the contact this raw contact belongs to
		final String[] rawCols = {
			"contact_id"
		};

		long id = 0;

		final Cursor resultCursor =
				context.getContentResolver().query(
					RawContacts.CONTENT_URI,
					rawCols,
					"_id = " + contactId,
					null,
					null
				);

		if (resultCursor.moveToNext())
			id = resultCursor.getLong(0);

		resultCursor.close();

		if (id > 0)
			context.getContentResolver().update(
				Contacts.CONTENT_URI,
				ringtoneValues(ringtone),
				"_id=" + id,
				null
			);
	}


	public final void setGroupRingtone(
				long groupId,
				String ringtone,
				boolean checked) {

		final String message = "replace " + groupId + ":" + ringtone;

		// A null ringtone deletes the group's row. Because member contacts then receive null as
		// well, their custom ringtone is cleared too.
		if (ringtone == null)
			context.getContentResolver().delete(
				RingtoneColumns.contentUri,
				"group_id=" + groupId,
				null
			);

		else
		{
			final ContentValues values = new ContentValues();

			values.put(
				"group_id",
				groupId
			);
			values.put(
				"ringtone",
				ringtone
			);

			// checked selects inserting a new row over updating the existing row for this group.
			if (checked)
				context.getContentResolver().insert(
					RingtoneColumns.contentUri,
					values
				);
			else
				context.getContentResolver().update(
					RingtoneColumns.contentUri,
					values,
					"group_id=" + groupId,
					null
				);
		}

		updateContactRingtones(groupId, ringtone);
	}
}
