/*
 * Shows an editable contact screen. onCreate reads the contact id from the intent's data URI,
 * wires the save and discard buttons, and calls loadCategories, which sets the thumbnail and fills
 * categories with three categories of five type/value items each. Each onResume calls
 * rebuildCategoryViews, which flattens categories into the content layout as a header row per
 * category followed by its item rows.
 */
package com.selmerix.ui;

import android.content.ContentUris;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.core.AccountManager;
import com.selmerix.core.ContactChangeEvent;
import com.selmerix.data.ContactData;
import com.selmerix.view.ContactPhotoUtil;

import java.util.ArrayList;

public class ContactEditActivity extends ContactActivity {
	private ImageView thumbnail;
	private ViewGroup contentLayout;
	private long contactId = -1;
	private ArrayList categories = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit);
		// parseId reads the numeric last path segment of the data URI; a non-numeric segment
		// throws NumberFormatException.
		contactId = ContentUris.parseId(getIntent().getData());
		String idMessage = "@@show contact id: " + contactId;
		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		contentLayout = (ViewGroup) findViewById(R.id.content);

		View saveView = (View) findViewById(R.id.save);
		View discardView = (View) findViewById(R.id.discard);
		setTitle("Contact Edit");
		// Runs after thumbnail is looked up, because loadCategories sets its bitmap.
		loadCategories();

		TextView tvSave = (TextView) findViewById(R.id.save);
		TextView tvDiscard = (TextView) findViewById(R.id.discard);
		tvSave.setOnClickListener(new SaveClickListener(this));
		tvDiscard.setOnClickListener(new DiscardClickListener(this));
	}

	@Override
	public final void onContactChange(AccountManager aManager, ContactChangeEvent event) {

	}

	/**
	 * Appends to categories without clearing it, so each call adds another 3 × 5 = 15 items;
	 * onCreate calls it once.
	 */
	private void loadCategories() {
		thumbnail.setImageBitmap(ContactPhotoUtil.loadPhoto(this, 53));
		int _size = 3;
		for (int i = 0; i < _size; i++) {
			ContactCategory category = new ContactCategory("Data " + i);
			int _itemsSize = 5;
			for (int j = 0; j < _itemsSize; j++) {
				category.addItem(new ContactItem("type " + j, "value " + j));
			}
			this.categories.add(category);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		ContactData contact = null;
		String nameMessage = "@@show contact name: "
				+ (contact != null ? contact.getName() : null);
		System.out.println("show contact name"
				+ (contact != null ? contact.getName() : null));

		// Runs on every resume; rebuildCategoryViews clears the layout first, so views do not pile
		// up.
		rebuildCategoryViews();
	}

	final void rebuildCategoryViews() {
		contentLayout.removeAllViews();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// idx is the next insert position in contentLayout. For 3 categories of 5 items, the
		// headers land at 0, 6 and 12 with items in between, 18 views in all.
		int idx = 0;
		for (int i = 0; i < categories.size(); i++) {
			ContactCategory category = (ContactCategory) categories.get(i);
			View categoryView = LayoutInflater.from(this).inflate(
					R.layout.contact_details_edit_category_entry, null);
			contentLayout.addView(categoryView, idx, params);
			((TextView) categoryView.findViewById(R.id.category_name))
					.setText(category.name);
			((ImageView) categoryView.findViewById(R.id.add_item))
					.setOnClickListener(new AddItemClickListener(this, category));

			idx++;
			for (int j = 0; j < category.items.size(); j++) {
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.contact_details_edit_item_entry, null);
				ContactItem item = (ContactItem) category.items.get(j);
				contentLayout.addView(itemView, idx, params);
				((TextView) itemView.findViewById(R.id.type_name))
						.setText(item.type);
				((EditText) itemView.findViewById(R.id.type_value))
						.setText(item.value);
				((ImageView) itemView.findViewById(R.id.cut_item))
						.setOnClickListener(new CutItemClickListener(this, category, j));
				idx++;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
