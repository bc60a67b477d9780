package com.selmerix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selmerix.provider.RecommendColumns;
import com.selmerix.util.Iks;

import java.util.ArrayList;

/**
 * 推荐链接列表, kept in content://com.selmerix.provider.Data/recommend. The checkupdate request
 * sends the saved RECOMMEND_LINK_VERSION; a reply whose data node holds
 * {@code <link version="N"><item n="title" u="url" [i="icon url"]/>...</link>} with a different
 * version replaces the list and saves N.
 */
public final class ContactRecord {

	private ContactRecord() {
	}

	public static ArrayList loadAll(Context context) {
		ArrayList items = new ArrayList();
		Cursor cursor = context.getContentResolver().query(RecommendColumns.contentUri,
				new String[] { "display_name", "link" }, null, null, "_id");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					items.add(new RecommendItem(cursor.getString(0), cursor.getString(1)));
				}
			} finally {
				cursor.close();
			}
		}
		return items;
	}

	public static void parseResult(Context context, Iks xml, int dataNode) {
		if (dataNode == 0) {
			return;
		}
		int linkNode = xml.find(dataNode, "link");
		if (linkNode == 0) {
			return;
		}
		int version = xml.findAttribInt(linkNode, "version", 0);
		if (version == AccountPrefs.getInt(context, PrefKey.RECOMMEND_LINK_VERSION, 0)) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(RecommendColumns.contentUri, null, null);
		for (int item = xml.find(linkNode, "item"); item != 0; item = xml.nextTag(item)) {
			String title = xml.findAttribUnescape(item, "n");
			String url = xml.findAttribUnescape(item, "u");
			if (title == null || url == null) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("display_name", title);
			values.put("link", url);
			values.put("icon_url", xml.findAttrib(item, "i", ""));
			resolver.insert(RecommendColumns.contentUri, values);
		}
		AccountPrefs.putInt(context, PrefKey.RECOMMEND_LINK_VERSION, version);
	}
}
