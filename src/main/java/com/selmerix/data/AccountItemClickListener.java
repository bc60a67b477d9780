/*
 * Records the tapped row as the selected account in both the adapter and AccountPrefs, then
 * redraws the list so the new row shows as chosen.
 */
package com.selmerix.data;

import android.view.View;
import android.widget.AdapterView;

/** account list item事件监听*/ 
final class AccountItemClickListener implements AdapterView.OnItemClickListener {
	
	private AccountAdapter list;
	/**account list item事件监听*/
	AccountItemClickListener(AccountAdapter adapter) {
		list = adapter;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		list.selectedIndex = i;
		// The dialog's OK listener reads this static index, not the adapter's copy.
		AccountPrefs.selectedIndex = i;
		list.notifyDataSetChanged();
	}
}
