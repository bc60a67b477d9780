package com.selmerix.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.view.BaseContentAdapter;

/**
 * The rows of one single-value section: a type label with its chooser and an edit box per item,
 * under a header whose add button appends an empty item.
 */
class GenericSection extends BaseContentAdapter implements View.OnClickListener {
	final ContactEditActivity activity;
	final Section section;

	GenericSection(ContactEditActivity activity, int type) {
		this.activity = activity;
		this.section = (Section) activity.sections.get(ContactEditActivity.sectionIndex(activity, type));
	}

	public int getCount() {
		return section.items.size();
	}

	@Override
	public boolean hasHeaderView() {
		return true;
	}

	@Override
	public View getHeaderView(Context context) {
		View view = activity.inflater.inflate(R.layout.cedit_header, null);
		((TextView) view.findViewById(R.id.cedit_header_title)).setText(section.title);
		view.findViewById(R.id.cedit_add).setOnClickListener(this);
		return view;
	}

	@Override
	public View createView(int position) {
		FieldItem item = (FieldItem) section.items.get(position);
		View view = activity.inflater.inflate(R.layout.cedit_field, null);
		ContactEditActivity.bindTypeRow(activity, view, section, item);
		EditText edit = (EditText) view.findViewById(R.id.edit_value);
		edit.setText((String) item.values.get(0));
		edit.addTextChangedListener(new FieldWatcher(activity, item, 0, null));
		if (section.type == 13) {
			ContactEditActivity.bindDateField(activity, item, edit, false);
		}
		return view;
	}

	/** The add button: a new empty item, which takes the focus once the list is rebuilt. */
	public void onClick(View view) {
		FieldItem item = section.createItem(activity.getResources());
		section.addItem(item);
		activity.focusedSection = item;
		activity.refreshList();
	}
}
