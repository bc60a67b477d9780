/*
 * Adapter for a list of strings in which each row has a checkbox and a text. findViews builds a
 * holder that caches the two views. bindView sets the checkbox from the activity's checkedStates
 * at the row's position and colours the text from the skin. It then attaches three listeners bound
 * to that position: one for the text, one for the checkbox and one for the whole row.
 */
package com.selmerix.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.ItemAdapter;

import java.util.List;

public class SimpleSelectorAdapter extends ItemAdapter {
	final SimpleSelectorActivity activity;
	
	public SimpleSelectorAdapter(final SimpleSelectorActivity activity, Context context, int resource, List obj) {
		super(context, resource, obj);
		this.activity = activity;
	}

	@Override
	public Object createViewHolder(View view) {
		return findViews(view);
	}

	@Override
	public void bindView(Object obj, int pos, View view) {
		// The generic hook casts each item to String, so the list must hold only strings.
		bindView((String) obj, pos, view);
	}

	public void bindView(String row, int pos, View view) {
		SelectableRowHolder holder = (SelectableRowHolder) getViewHolder(view, row);
		// checkedStates is read at the same position, so it needs one Boolean per row; a null
		// entry fails when it is unboxed.
		holder.selector.setChecked((Boolean) activity.checkedStates.get(pos));
		holder.text.setText(row);
		holder.text.setTextColor(activity.presenter.getSkinResources().getColor(3));
		holder.text.setOnClickListener(new SimpleSelectorTextListener(this, pos));
		holder.selector.setOnClickListener(new SimpleSelectorCheckListener(this, pos));
		view.setOnClickListener(new OptionClickListener(this, pos));
	}
	
	public Object findViews(View view) {
		SelectableRowHolder holder = new SelectableRowHolder();
        holder.selector = (CheckBox) view.findViewById(R.id.selector);
        holder.text = (TextView) view.findViewById(R.id.text);
        return holder;
	}
}
