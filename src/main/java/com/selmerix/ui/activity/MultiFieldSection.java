package com.selmerix.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selmerix.R;

/**
 * The rows of a section whose items hold several values (address: street, city, postcode;
 * organization: company, department), one edit box per value.
 */
final class MultiFieldSection extends GenericSection {
	MultiFieldSection(ContactEditActivity activity, int type) {
		super(activity, type);
	}

	@Override
	public View createView(int position) {
		FieldItem item = (FieldItem) section.items.get(position);
		View view = activity.inflater.inflate(R.layout.cedit_multi_field, null);
		ContactEditActivity.bindTypeRow(activity, view, section, item);
		ViewGroup box = (ViewGroup) view.findViewById(R.id.cedit_values);
		int[] hints = section.type == 3 ? new int[] { R.string.cedit_street, R.string.cedit_city, R.string.cedit_postcode }
				: new int[] { R.string.cedit_company, R.string.cedit_department };
		for (int i = 0; i < item.values.size(); i++) {
			EditText edit = new EditText(activity);
			edit.setSingleLine(true);
			if (i < hints.length) {
				edit.setHint(hints[i]);
			}
			edit.setText((String) item.values.get(i));
			edit.addTextChangedListener(new FieldWatcher(activity, item, i, null));
			box.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}
}
