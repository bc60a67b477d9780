package com.selmerix.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selmerix.util.SimInfo;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * An MMS row of the system MMS provider, read through MessageFactory.PUSH_COLUMNS. The provider
 * keeps dates in seconds; they are held in milliseconds like the other messages.
 */
public final class MmsMessage extends BaseMessage {

	public static final Uri MMS_URI = Uri.parse("content://mms");

	public static final Uri CONTENT_URI = MMS_URI;

	private String subject;

	private int status;

	/** m_type: 130 is a notification of an MMS not yet downloaded. */
	private int messageType;

	/** st of a notification while its MMS downloads. */
	private static final int STATUS_DOWNLOADING = 0x81;

	public MmsMessage(Context context, Cursor cursor, ColumnIndex columnIndex) {
		super(context, 2, cursor, columnIndex);

		date = cursor.getLong(columnIndex.date) * 1000;

		read = cursor.getInt(columnIndex.read);

		// msg_box: 1 inbox, 2 sent, 3 draft, 4 outbox
		boxType = cursor.getInt(columnIndex.code15);

		locked = cursor.getInt(columnIndex.locked);

		subject = cursor.getString(columnIndex.code10);

		status = cursor.getInt(columnIndex.code21);

		messageType = cursor.getInt(columnIndex.code14);

		uri = ContentUris.withAppendedId(MMS_URI, messageId);

		body = subject == null ? "" : subject;

		resolveContact();
	}

	public static void queryMessages(Context context, String selection,
			String sortByDate, ArrayList messages, TreeMap idIndex) {
		BaseMessage.queryInto(context, MMS_URI,
				SimInfo.groupProjection(), selection, sortByDate, messages,
				idIndex);
	}

	public final String getSubject() {
		return subject;
	}

	public final int getStatus() {
		return status;
	}

	@Override
	public final String getText() {
		return body;
	}

	/**
	 * 2 while the MMS downloads, 1 while only its notification is here, 0 once it is loaded.
	 */
	public final int getLoadState() {
		if (messageType != 130) {
			return 0;
		}
		return status == STATUS_DOWNLOADING ? 2 : 1;
	}

	/** The text an SMS forward of this MMS carries: its slides' texts, one a line, else its subject. */
	public final String getForwardText() {
		com.selmerix.mms.model.MmsPackage pack = getMmsPackage();
		StringBuilder text = new StringBuilder();
		for (int i = 0; pack != null && i < pack.size(); i++) {
			if (pack.get(i).hasText()) {
				text.append(text.length() > 0 ? "\n" : "").append(pack.get(i).getTextPart().getText());
			}
		}
		return text.length() > 0 ? text.toString() : body;
	}

	/**
	 * The slides of the MMS read from its parts in stored order: a text part, or a picture, video or
	 * audio part, joins the current slide unless the slide already holds one of its kind. Null while
	 * the MMS has no parts to show, as a notice not yet downloaded.
	 */
	public final com.selmerix.mms.model.MmsPackage getMmsPackage() {
		com.selmerix.mms.model.MmsPackage pack = com.selmerix.mms.model.MmsPackage.createNew(context);
		Cursor c = context.getContentResolver().query(
				Uri.parse("content://mms/" + messageId + "/part"),
				new String[] { "_id", "ct", "text", "cl" }, null, null, "_id");
		if (c == null) {
			return null;
		}
		com.selmerix.mms.model.MmsPart slide = null;
		try {
			while (c.moveToNext()) {
				String type = c.getString(1);
				if (type == null || type.equals("application/smil")) {
					continue;
				}
				Uri partUri = Uri.parse("content://mms/part/" + c.getLong(0));
				com.selmerix.mms.model.MmsPartBase media = null;
				if (type.startsWith("image/")) {
					media = new com.selmerix.mms.model.MmsImagePart(context, type, c.getString(3), partUri);
				} else if (type.startsWith("video/")) {
					media = new com.selmerix.mms.model.MmsVideoPart(context, type, c.getString(3), partUri);
				} else if (type.startsWith("audio/")) {
					media = new com.selmerix.mms.model.MmsAudioPart(context, type, c.getString(3), partUri);
				}
				if (slide == null || (media != null ? slide.isImage() || slide.isVideo() || slide.isAudio() : slide.hasText())) {
					slide = new com.selmerix.mms.model.MmsPart(pack, (byte) 0);
					pack.add(slide);
				}
				if (media != null) {
					slide.add(media);
				} else if (type.startsWith("text/")) {
					com.selmerix.mms.model.TextPart text = new com.selmerix.mms.model.TextPart(context, type, c.getString(3));
					text.setText(c.getString(2));
					slide.add(text);
				}
			}
		} finally {
			c.close();
		}
		return pack.size() > 0 ? pack : null;
	}
}
