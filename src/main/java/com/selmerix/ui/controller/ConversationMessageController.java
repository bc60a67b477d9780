package com.selmerix.ui.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.ContactLoader;
import com.selmerix.data.MmsMessage;
import com.selmerix.util.AppUtils;
import com.selmerix.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fills the conversation list from the message store: one row per thread with its recipients,
 * message count, unread count, snippet (or draft) and date. Filter 1 keeps the threads with
 * unread messages; any other filter shows all. The store posts 7 when its threads change.
 */
public class ConversationMessageController extends BaseAdapter {
    /** Filter value that keeps only threads with unread messages. */
    public static final long UNREAD_FILTER = 1;

    private final Activity activity;
    private final ListView listView;
    private final ArrayList items = new ArrayList();
    private long filter;
    private ArrayList selected;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7 || msg.what == 5) {
                refresh();
            }
        }
    };

    public ConversationMessageController(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /** Binds the list to the store's threads; touches on the list go to touchListener. */
    public void attach(Activity owner, View.OnTouchListener touchListener) {
        listView.setAdapter(this);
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

    public void setSelected(ArrayList selected) {
        this.selected = selected;
        notifyDataSetChanged();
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
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((ContactLoader) items.get(position)).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.conversation_entry, parent, false);
        }
        ContactLoader conversation = (ContactLoader) items.get(position);
        TextView name = (TextView) view.findViewById(R.id.cvsn_displayname);
        name.setText(AppUtils.getRecipientsSummary(activity, conversation, 140, name.getPaint()));
        TextView count = (TextView) view.findViewById(R.id.cvsn_count);
        int messages = conversation.getMessageCount();
        count.setText("(" + messages + ")");
        count.setVisibility(messages > 0 ? View.VISIBLE : View.GONE);
        TextView unread = (TextView) view.findViewById(R.id.entry_unread_count);
        int unreadCount = conversation.getUnreadCount();
        unread.setText("" + unreadCount);
        unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        TextView snippet = (TextView) view.findViewById(R.id.cvsn_snippet);
        BaseMessage draft = conversation.getDraft();
        if (draft != null) {
            String label = "[" + activity.getString(R.string.cvsn_draft) + "]";
            String body = label + (draft.getTransport() == 2 ? ((MmsMessage) draft).getSubject() : draft.getBody());
            SpannableString text = new SpannableString(body);
            text.setSpan(new ForegroundColorSpan(0xffff0000), 0, label.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            snippet.setText(text);
        } else {
            snippet.setText(conversation.getSnippet());
        }
        ((TextView) view.findViewById(R.id.cvsn_time)).setText(
                TimeFormatter.formatDate(activity, new Date(conversation.getLastDate())));
        CheckBox check = (CheckBox) view.findViewById(R.id.selection);
        check.setVisibility(selected != null ? View.VISIBLE : View.GONE);
        check.setChecked(selected != null && selected.contains(conversation.getId()));
        return view;
    }
}
