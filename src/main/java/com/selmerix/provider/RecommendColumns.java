/*
 * Holds the content URI that DataProvider registers for the recommend table.
 */
package com.selmerix.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecommendColumns implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://com.selmerix.provider.Data/recommend");
}
