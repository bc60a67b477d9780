package com.selmerix.data;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.selmerix.contacts.ContactRepository;

import java.util.HashMap;

/**
 * 号码到联系人名称的缓存, 供短信使用. Built on the message worker thread by init; when the contacts
 * are reloaded ("com.selmerix.intent.contacts_ready") the cache is dropped 50 ms later and the
 * listener is told to refresh.
 */
public final class ContactLookup {

	private static ContactLookup instance = null;

	Handler handler;
	private Context context;
	private ChangeListener listener;
	private MessageReceiver receiver;
	private HashMap<String, ContactMatch> cache = new HashMap<String, ContactMatch>();

	private ContactLookup(Context context, ChangeListener listener) {
		this.context = context;
		this.listener = listener;
		handler = new ServiceHandler(this);
		receiver = new MessageReceiver(this);
		context.registerReceiver(receiver, new IntentFilter("com.selmerix.intent.contacts_ready"));
	}

	/** Must run on a thread with a looper; a second call keeps the first instance. */
	public static synchronized void init(Context context, ChangeListener listener) {
		if (instance == null) {
			instance = new ContactLookup(context.getApplicationContext(), listener);
		}
	}

	public static synchronized void clear() {
		if (instance != null) {
			try {
				instance.context.unregisterReceiver(instance.receiver);
			} catch (IllegalArgumentException e) {
				e.getMessage();
			}
			instance.handler.removeMessages(101);
			instance = null;
		}
	}

	/** 账号切换后重新加载 */
	public static synchronized void reload() {
		if (instance != null) {
			instance.loadContacts();
		}
	}

	/** Never null: an unknown number (or no init yet) gives a placeholder carrying the number. */
	public static ContactMatch lookup(String number) {
		ContactLookup lookup;
		synchronized (ContactLookup.class) {
			lookup = instance;
		}
		if (lookup == null || TextUtils.isEmpty(number)) {
			return new ContactMatch(0, number, 0, true);
		}
		return lookup.get(number);
	}

	public static ContactMatch findMatch(String number) {
		return lookup(number);
	}

	public static ContactMatch find(String number) {
		return lookup(number);
	}

	private ContactMatch get(String number) {
		synchronized (cache) {
			ContactMatch match = cache.get(number);
			if (match != null) {
				return match;
			}
		}
		ContactRepository repository = ContactRepository.getInstance(context);
		Long id = repository.findContactId(number);
		Contact contact = id != null && id.longValue() > 0 ? repository.getContact(id.longValue()) : null;
		ContactMatch match;
		if (contact != null) {
			match = new ContactMatch(contact.getId(), contact.getName(), (int) contact.getPhotoId(), false);
		} else {
			match = new ContactMatch(-1, number, 0, true);
		}
		synchronized (cache) {
			cache.put(number, match);
		}
		return match;
	}

	/** Drops every cached match and lets the listener re-read names. */
	final void loadContacts() {
		synchronized (cache) {
			cache.clear();
		}
		if (listener != null) {
			listener.onChanged();
		}
	}
}
