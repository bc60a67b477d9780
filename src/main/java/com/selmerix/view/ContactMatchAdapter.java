/*
 * Renders search match results in a list. Each row shows the matched contact's photo and a name
 * whose highlighted match text is built by a ContactTextHighlighter. When the match came from
 * something other than a phone number, the row also shows a line with a phone type label and
 * number. setData replaces the whole item list.
 */
package com.selmerix.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.ContactTextHighlighter;
import com.selmerix.data.MatchResult;
import com.selmerix.data.PhoneEntry;
import com.selmerix.skin.SkinFactory;

import java.util.ArrayList;

public final class ContactMatchAdapter extends ImageListAdapter {
	private ContactTextHighlighter highlighter;

	public ContactMatchAdapter(Context context, SkinFactory contactManager,
			int layout, ArrayList objects) {
		super(context, layout, objects, R.dimen.image_size_conatct_list);
		highlighter = new ContactTextHighlighter(contactManager);
		ContactRepository.getInstance(context);
	}

	public final void setData(java.util.List items) {
		setItems(items);
	}

	@Override
	public final void bindView(Object object, int index, View view) {
		MatchResult result = (MatchResult) object;
		ImageView photo = (ImageView) view.findViewById(R.id.cl_thumnail);
		loadImage(photo, result.getContact().getPhotoId());

		TextView name = (TextView) view.findViewById(R.id.cl_displayname);
		SpannableStringBuilder displayText = new SpannableStringBuilder();
		// The highlighter appends the styled display text into the empty builder, and the builder
		// is set as spannable so the highlight styling is kept.
		highlighter.visit(result, displayText);
		name.setText(displayText, TextView.BufferType.SPANNABLE);

		TextView numberView = (TextView) view.findViewById(R.id.number);
		// The number view is optional: a row layout without R.id.number skips this block.
		if (numberView != null) {
			// The phone line is shown only when the match was not on a phone number and a phone
			// index was recorded; a negative mPhonePos means there is no phone to show. For
			// example, a name match with mPhonePos 0 shows the type label, a space and the number
			// at index 0.
			if ((!result.mMatchPhone) && (result.mPhonePos >= 0)) {
				numberView.setVisibility(View.VISIBLE);
				PhoneEntry field = result.getContact().getPhoneTypeField(
						result.mPhonePos);
				// getTypeLabel gives the localized label for a standard phone type, and the stored
				// custom text when the type is custom.
				String numbertype = ContactsContract.CommonDataKinds.Phone
						.getTypeLabel(view.getResources(), field.getSubtype(),
								field.getDisplayText()).toString();
				numberView.setText(numbertype
						+ " "
						+ result.getContact().getPhone(
								result.mPhonePos));
			} else {
				numberView.setVisibility(View.GONE);
			}
		}
	}
}
