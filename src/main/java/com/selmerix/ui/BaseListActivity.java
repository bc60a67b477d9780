/*
 * Base for screens showing one list. onCreate sets the simple_list layout, then a subclass calls
 * initList to attach an adapter over items and send item clicks to this activity. setItems
 * replaces the backing list and passes it to the adapter, so initList must have run first.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.ItemAdapter;

import java.util.ArrayList;

public abstract class BaseListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	protected ListView listView;
	protected ArrayList items = new ArrayList();
	protected ItemAdapter adapter = null;

	/**
	 * Must run after onCreate has set the layout, since the list view is looked up by id.
	 */
	protected final void initList(int resId) {

		listView = (ListView) findViewById(R.id.list);
		adapter = new BaseListAdapter(this, this, resId, this.items);
		listView.setAdapter(adapter);
		// A cache hint of 0 is a transparent colour, so the background shows through while
		// scrolling.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
	}

	protected abstract void handleItemClick(Object item, int id, View v);

	public final void setItems(ArrayList newItems) {
		items = newItems;
		adapter.setItems(items);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtils.hideTitleAndAdjustInput(this);
		this.setContentView(R.layout.simple_list);

	}

	@Override
	public void setTitle(int resid) {
		TextView tit = (TextView) findViewById(R.id.title);
		if (tit != null)
			tit.setText(resid);
	}

}
