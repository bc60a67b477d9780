/*
 * Opens the URL of the chosen recommend item with a view intent. The dialog's which index is used
 * directly on the item list, so the list must hold the items in the same order as the dialog
 * entries.
 */
package com.selmerix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selmerix.data.RecommendItem;

import java.util.ArrayList;

final class UrlItemClickListener implements DialogInterface.OnClickListener {
	private SettingActivity activity;	
	private ArrayList items;
	UrlItemClickListener(SettingActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
	    intent.setData(Uri.parse(((RecommendItem)items.get(which)).getUrl()));  
	    activity.startActivity(intent);
	}
}
