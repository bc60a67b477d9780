package com.selmerix.data;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Process-wide cache of canonical addresses by id and of single-recipient thread addresses by
 * thread id; every public method locks the class.
 */
public final class AddressCache {

	private static AddressCache instance = new AddressCache();

	// cached addresses and threads

	private int lastAddressId = 0;

	private TreeMap addressById = null;

	private TreeMap recipientsByThread = null;

	private AddressCache() {
		addressById = new TreeMap();
		recipientsByThread = new TreeMap();
	}

	/**
	 * Returns the first id whose address matches by phone-number comparison, or 0 when none
	 * matches.
	 */
	public static synchronized int findAddressId(String address) {
		for (Map.Entry entry : (Set<Map.Entry>) instance.addressById.entrySet()) {
			if (PhoneNumberUtils.compare((String) entry.getValue(), address)) {
				return ((Integer) entry.getKey()).intValue();
			}
		}

		return 0;
	}

	public static synchronized String getAddress(int addressId) {
		return (String) instance.addressById.get(addressId);
	}

	public static synchronized String getRecipients(long threadId) {
		return (String) instance.recipientsByThread.get(threadId);
	}

	/**
	 * 加载地址信息
	 */
	public static synchronized void loadAddresses(Context context) {
		// Only rows with an id above the last loaded one are read, so repeated calls add new
		// addresses instead of rereading all.
		int addressId = instance.lastAddressId, recipientId;
		String address;

		try {
			Cursor cursor = context.getContentResolver().query(
					SmsMessage.SMS_URI,
					new String[] {
							"_id, address from canonical_addresses where _id > "
									+ addressId + " order by _id desc --"
							},
					null, null, null);

			if (cursor.moveToFirst()) {
				// Rows come in descending id order, so the first row holds the highest id and
				// becomes the new lower bound.
				addressId = instance.lastAddressId = cursor.getInt(0);
				address = cursor.getString(1);
				instance.addressById.put(addressId, address);

				while (cursor.moveToNext()) { // read other rows
					recipientId = cursor.getInt(0);
					address = cursor.getString(1);

					instance.addressById.put(recipientId, address);
				}
			}

			cursor.close();
		} catch (Exception ex) {
			ex.getMessage();
		}

		// Threads are reloaded after addresses because they resolve recipient ids through
		// addressById.
		instance.loadThreads(context);
	}

	public static synchronized long findThreadId(String address) {
		for (Map.Entry entry : (Set<Map.Entry>) instance.recipientsByThread.entrySet()) {
			if (PhoneNumberUtils.compare((String) entry.getValue(), address)) {
				return ((Long) entry.getKey()).longValue();
			}
		}

		return 0L;
	}

	/**
	 * Clearing lastAddressId makes the following load read every address again.
	 */
	public static synchronized void reset(Context context) {
		instance.lastAddressId = 0;
		instance.addressById.clear();
		instance.recipientsByThread.clear();
		AddressCache.loadAddresses(context);
	}

	private void loadThreads(Context context) {
		long threadId;
		String recipientId;
		String[] addressIds;
		int addressId;
		String address;

		try {
			Cursor cursor = context.getContentResolver().query(
					SmsMessage.SMS_URI,
					new String[] { "_id, recipient_ids from threads --" },
					null, null, null);

			while (cursor.moveToNext()) {
				threadId = cursor.getLong(0);
				recipientId = cursor.getString(1);

				addressIds = recipientId.split(" ");

				// Threads with several space-separated recipients are skipped, so findThreadId
				// only finds one-to-one threads.
				if (addressIds.length == 1) { // single recipient
					addressId = Integer.valueOf(addressIds[0]);
					address = (String) addressById.get(addressId);

					recipientsByThread.put(threadId, address);
				}
			}

			cursor.close();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
}
