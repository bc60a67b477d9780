/*
 * Groups call log entries that share a phone number, keeping the first entry's date, number, type
 * and network type. Entries are held in records, whose first item supplies the label, and getIds
 * gathers each entry's row id in order. compareTo treats numbers that PhoneNumberUtils considers
 * equal as equal and otherwise compares the number text.
 */
package com.selmerix.data;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

//┏─────────────────────────────────────────┓
//│           ☆ 相 同 的 联 系 人 ☆            │
//└─────────────────────────────────────────┘
final public class ContactGroup implements Comparable {

	private Date date;
	/**
	 * Starts with the entry passed to the constructor; getFirst and getLabel read index 0.
	 */
	ArrayList records;
	private long timestamp;
	private int kind;
	String phone;
	private String displayName; // 显示名
	private int sourceType;
	//-------------------------------------------
	// 初始化
	ContactGroup(CallLogEntry calllogentry) {
		records = new ArrayList(3);
		kind = 0;
		date = calllogentry.getDate();
		phone = calllogentry.getNumber();
		sourceType = calllogentry.getType();
		records.add(calllogentry);
		// Stays null until setDisplayName is called; resolveName does not read it.
		displayName = null;
		kind = calllogentry.getNetworkType();
	}
	//-------------------------------------------
	// 获取显示姓名
	public final String getDisplayName() {
		return displayName;
	}

	public final String resolveName(Contact c) {
        // A contact with a non-empty name wins. Otherwise the first record supplies the label:
        // with no contact and a record whose name is empty and number is 555, the result is "555".
        if (c != null && !TextUtils.isEmpty(c.getDisplayName())) {
            return c.getDisplayName();
        }
        return getLabel();
	}
	//-------------------------------------------
	// 设置timestamp值
	public final void setTimestamp(long l) {
		timestamp = l;
	}
	//-------------------------------------------
	// 设置显示姓名
	public final void setDisplayName(String s) {
		displayName = s;
	}
	//-------------------------------------------
	// 获取kind
	public final int getKind() {
		return kind;
	}
	//-------------------------------------------
	// 对比ContactGroup和联系人的电话，取两个电话的相同度
	public final int matchesPhone( String s ) {
			if (PhoneNumberUtils.compare(phone, s)) {
				// Returns 2 for the same number and 0 otherwise.
				return 2;
			} else {
				return 0;
			}
	}
	//-------------------------------------------
	// 获取通话记录列表
	public final ArrayList getRecords() {
		return records;
	}

	@Override
	public final int compareTo( Object obj ) {
		String other = ( (ContactGroup) obj ).phone;
		// Numbers that match this way compare as 0 even when their text differs. Otherwise
		// String.valueOf turns a null phone into "null" for the text comparison.
		if ( matchesPhone( other ) == 2 ) {
			return 0;
		}
		return String.valueOf( phone ).compareTo( String.valueOf( other ) );
	}
	//-------------------------------------------
	// 获取ID
	public final long[] getIds() {
		// Holds one row id per record, in record order.
		long l[] = new long[records.size()];
		for ( int i = 0; i < records.size(); i++ ) {
			CallLogEntry calllogentry = (CallLogEntry) records.get(i);
			long old = calllogentry.getRowId();
			l[i] = old;
		}

		return l;
	}
	//-------------------------------------------
	// 获取timestamp值  
	public final long getTimestamp() {
		return timestamp;
	}
	
	//-------------------------------------------
	// 获得第一条记录
	public final CallLogEntry getFirst() {
		// Returns null when the group holds no records.
		if (records.size() > 0) {
			return (CallLogEntry) records.get(0);
		}
		return null;
	}
	//-------------------------------------------
	// 获取记录总数
	public final int getRecordCount() {
		return records.size();
	}
	//-------------------------------------------
	// 获取电话 
	public final String getPhone() {
		return phone;
	}

	//-------------------------------------------
	// 获取sourceType 
	public final int getSourceType() {
		return sourceType;
	}
	//-------------------------------------------
	// 获取日期 	
	public final Date getDate() {
		return date;
	}
	//-------------------------------------------
	// 获取标识: 第一条记录的名字，没有则为号码
	public final String getLabel() {
		String s = "";
		if (records.size() > 0) {
			CallLogEntry r = (CallLogEntry) records.get(0);
			// An empty name falls back to the number, and an empty group gives "".
			if (!TextUtils.isEmpty(r.getName())) {
				s = r.getName();
			} else {
				s = r.getNumber();
			}
		}
		return s;
	}
}
