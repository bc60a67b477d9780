package com.selmerix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.request.RequestEngine;
import com.selmerix.util.SystemUtils;

/**
 * Update check: "check now" asks the update server; the list picks how often the automatic check
 * runs.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	int selected = -1;
	private UpdateFrequencyAdapter adapter;
	private RequestEngine requestEngine;

	private void applyTitle() {
		findViewById(R.id.title_layout).setBackgroundDrawable(presenter.getSkinResources().getDrawable(40));
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setTextColor(presenter.getSkinResources().getColor(31));
		tv.setText(R.string.setting_update);
		findViewById(R.id.bg).setBackgroundDrawable(presenter.getSkinResources().getDrawable(19));
	}

	public final void onSkinChanged() {
		applyTitle();
		adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		if (requestEngine == null)
			requestEngine = new RequestEngine(this, true);
		requestEngine.checkUpdate();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selected = position;
		AccountPrefs.putInt(this, PrefKey.UPDATE_FRENQUENCE, position);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.hideTitleAndAdjustInput(this);
		setContentView(R.layout.update_setting);
		selected = AccountPrefs.getInt(this, PrefKey.UPDATE_FRENQUENCE, 0);
		adapter = new UpdateFrequencyAdapter(this, this);
		ListView list = (ListView) findViewById(R.id.update_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.check_update).setOnClickListener(this);
		applyTitle();
	}

	@Override
	protected void onDestroy() {
		if (requestEngine != null)
			requestEngine.cancel();
		super.onDestroy();
	}
}
