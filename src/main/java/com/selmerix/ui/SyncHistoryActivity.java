package com.selmerix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.CallRecord;
import com.selmerix.data.CallRecordSync;
import com.selmerix.sync.CallRecordStore;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.GroupedListView;

import java.util.ArrayList;

/**
 * Lists the latest sync runs, one group per run: its date and result, then what each type changed.
 */
public class SyncHistoryActivity extends BaseActivity {
	LayoutInflater inflater;
	private GroupedListView groupedList;

	/**
	 * One line per synced type: changes sent from the phone (c) and applied from the server (s).
	 */
	static final String buildDetailText(SyncHistoryActivity a, CallRecord record) {
		String[] types = a.getResources().getStringArray(R.array.sync_his_type);
		StringBuilder text = new StringBuilder();
		for (Object o : record.items) {
			CallRecordSync sync = (CallRecordSync) o;
			if (text.length() > 0)
				text.append('\n');
			text.append(String.format(a.getString(R.string.sync_his_detail), types[sync.syncType],
					sync.contactAdds, sync.contactMods, sync.contactDels, sync.syncAdds, sync.syncMods, sync.syncDels));
		}
		return text.toString();
	}

	private void applyTitle() {
		findViewById(R.id.title_layout).setBackgroundDrawable(presenter.getSkinResources().getDrawable(40));
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setTextColor(presenter.getSkinResources().getColor(31));
		tv.setText(R.string.sync_history);
		findViewById(R.id.bg).setBackgroundDrawable(presenter.getSkinResources().getDrawable(19));
	}

	private void loadHistory() {
		ArrayList<CallRecord> records = new CallRecordStore(this).loadRecords(10);
		ArrayList<SyncHistoryPagerAdapter> groups = new ArrayList<SyncHistoryPagerAdapter>();
		for (CallRecord record : records)
			groups.add(new SyncHistoryPagerAdapter(this, record));
		groupedList.setItems(groups);
	}

	public final void onSkinChanged() {
		applyTitle();
		loadHistory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.hideTitleAndAdjustInput(this);
		setContentView(R.layout.setting_list);
		groupedList = (GroupedListView) findViewById(R.id.setting_list);
		inflater = LayoutInflater.from(this);
		applyTitle();
		loadHistory();
	}
}
