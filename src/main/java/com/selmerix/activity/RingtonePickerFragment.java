package com.selmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmerix.R;

import java.util.ArrayList;

/**
 * Answers a RINGTONE_PICKER intent: lists the default tone and silence (when the intent asks for
 * them) and the device's tones of the asked type, marks the existing one, and returns the tapped
 * tone's Uri in EXTRA_RINGTONE_PICKED_URI (null for silence).
 */
public class RingtonePickerFragment extends ListFragment {

    private Intent intent;

    private final ArrayList<String> titles = new ArrayList<String>();

    private final ArrayList<Uri> uris = new ArrayList<Uri>();

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent i = intent != null ? intent : new Intent();
        int type = i.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        Uri existing = i.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI);
        CharSequence title = i.getCharSequenceExtra(RingtoneManager.EXTRA_RINGTONE_TITLE);
        if (title != null) {
            getActivity().setTitle(title);
        }

        titles.clear();
        uris.clear();
        if (i.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)) {
            Uri defaultUri = i.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI);
            titles.add(getString(R.string.ring_default_ring));
            uris.add(defaultUri != null ? defaultUri : RingtoneManager.getDefaultUri(type));
        }
        if (i.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)) {
            titles.add(getString(R.string.ringtone_silent));
            uris.add(null);
        }
        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(type);
        Cursor cursor = manager.getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                uris.add(manager.getRingtoneUri(cursor.getPosition()));
            }
        }

        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, titles));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int checked = uris.indexOf(existing);
        if (checked >= 0) {
            getListView().setItemChecked(checked, true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uris.get(position));
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
