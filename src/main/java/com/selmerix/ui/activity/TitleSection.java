package com.selmerix.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selmerix.R;
import com.selmerix.util.FileUtil;
import com.selmerix.view.BaseContentAdapter;

import java.io.File;

/**
 * The head row: the photo, which offers camera or gallery when tapped, and the family and given
 * name, kept in the activity's extra fields as data3 and data2.
 */
final class TitleSection extends BaseContentAdapter implements View.OnClickListener, DialogInterface.OnClickListener {
	private final ContactEditActivity activity;

	TitleSection(ContactEditActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return 1;
	}

	@Override
	public View createView(int position) {
		View view = activity.inflater.inflate(R.layout.cedit_title, null);
		activity.photoView = (ImageView) view.findViewById(R.id.cedit_photo);
		activity.photoView.setImageBitmap(activity.photoBitmap);
		activity.photoView.setOnClickListener(this);
		bindName((EditText) view.findViewById(R.id.cedit_family), "data3");
		bindName((EditText) view.findViewById(R.id.cedit_given), "data2");
		return view;
	}

	private void bindName(EditText edit, String key) {
		String value = (String) activity.extraFields.get(key);
		edit.setText(value == null ? "" : value);
		edit.addTextChangedListener(new FieldWatcher(activity, null, 0, key));
	}

	public void onClick(View view) {
		String[] items = { activity.getString(R.string.cedit_take_photo), activity.getString(R.string.cedit_pick_photo) };
		new AlertDialog.Builder(activity).setItems(items, this).show();
	}

	/** 0: camera into the thumbnail file (request 3), 1: gallery (request 4). */
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getStorageDir() + "/" + "thumbnail.jpg")));
			activity.startActivityForResult(intent, 3);
		} else {
			activity.pickImage();
		}
	}
}
