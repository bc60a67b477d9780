package com.selmerix.ui.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.ContactLoader;

import java.util.ArrayList;

/**
 * Fills the conversation list from the message store: the threads that the filter keeps go to the
 * list's adapter. Filter 1 keeps the threads with unread messages; any other filter shows all.
 * The store posts 7 when its threads change.
 */
public class ConversationMessageController {
    /** Filter value that keeps only threads with unread messages. */
    public static final long UNREAD_FILTER = 1;

    private final Activity activity;
    private ListView listView;
    private ArrayList items = new ArrayList();
    private BaseAdapter adapter;
    private long filter;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) {
                refresh();
            }
        }
    };

    public ConversationMessageController(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /** The adapter that shows the rows, and the list of threads it shows. */
    public void setAdapter(BaseAdapter adapter, ArrayList items) {
        this.adapter = adapter;
        this.items = items;
    }

    /**
     * Binds the owner's list, which a layout set again replaces, to the store's threads; touches on
     * the list go to touchListener.
     */
    public void attach(Activity owner, View.OnTouchListener touchListener) {
        listView = (ListView) owner.findViewById(R.id.conversation_list);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(touchListener);
        MessageStore.setHandler(handler);
        refresh();
    }

    /** Takes the store's updates back from a screen that held them while it showed. */
    public void resume() {
        MessageStore.setHandler(handler);
    }

    public void setFilter(long filter) {
        this.filter = filter;
        refresh();
    }

    /** The checked threads changed: the rows show their boxes again. */
    public void setSelected(ArrayList selected) {
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        items.clear();
        ArrayList all = MessageStore.getInstance(activity).getConversations();
        synchronized (all) {
            for (Object o : all) {
                ContactLoader c = (ContactLoader) o;
                if (filter != UNREAD_FILTER || c.getUnreadCount() > 0) {
                    items.add(c);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
