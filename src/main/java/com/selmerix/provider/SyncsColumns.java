/*
 * Holds the content URI that DataProvider registers for the syncs table.
 */
package com.selmerix.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SyncsColumns implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://com.selmerix.provider.Data/syncs");
}
