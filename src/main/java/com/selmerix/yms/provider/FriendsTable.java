package com.selmerix.yms.provider;

import android.net.Uri;

public final class FriendsTable implements TableColumns
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.selmerix.yms/friends");
}
