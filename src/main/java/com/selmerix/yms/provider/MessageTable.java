package com.selmerix.yms.provider;

import android.net.Uri;

public final class MessageTable extends BaseTable 
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.selmerix.yms/message");
}
