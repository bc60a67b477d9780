/*
 * Models a local contact: identity, name, company, photo, call count, phone entries, an account,
 * and linked ContactInfo records keyed by uid. The id carries meaning: -1 is unset, 0 marks a
 * number-only entry built from a call count, and -1000 marks a pending contact. getYmsState
 * combines the login state with the linked records' active and online flags into a code from 0 to
 * 3. getComparator picks the list ordering from a sort-order number.
 */
package com.selmerix.data;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.selmerix.view.Identified;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;
import java.util.Comparator;

//┏─────────────────────────────────────────┓
//│           ☆ 本 地 联 系 人 ☆           │
//└─────────────────────────────────────────┘
public class Contact implements Identified {
	private boolean starred; //我是否收藏过的联系人
	protected long id = -1;
	protected String displayName;
	private String company; 
	private Bitmap photo = null; // 头像
	private long photoId;
	private boolean myCard = false;//是否为名片夹中的联系人
	private int callCount; // 主叫计数 
	private ArrayList<PhoneEntry> phones; // 电话
	private ArrayList<ContactInfo> ymsContacts = new ArrayList<ContactInfo>(1);
	private Account account; // the account of the raw contact
	private boolean seperator = false; // heads a group of duplicates

	public Contact() {
		id = -1;
		photo = null;
		phones = new ArrayList<PhoneEntry>(1);
	}

	/**
	 * Builds a number-only entry. Id 0 makes isLocal true, and the empty displayName makes getName
	 * fall back to this number.
	 */
	public Contact(String number, int count ) {
		id = 0;
		displayName = "";
		phones = new ArrayList<PhoneEntry>(1);
		PhoneEntry newPhone = new PhoneEntry();
		newPhone.setNumber(number);
		phones.add(newPhone);
		callCount = count;	
	}
  //-------------------------------------------
	// 获取排序算法. 
	public static final Comparator getComparator(int sortOrder) {
		// Values 0 and 2 pick their own comparators; any other value, including 1, falls back to
		// ContactNameComparator.
		switch (sortOrder) {
		case 0:
			return new SortOrderZeroComparator();
		case 2:
			return new ContactComparator();
		default:
			return new ContactNameComparator();
        }
	}	

	public final void addCallCount(int c) {
		callCount += c;
	}

	public final void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public final void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	/**
	 * Entries are keyed by uid: an existing one with the same uid is replaced rather than
	 * duplicated, and the new entry is linked back to this contact.
	 */
	public final void addYmsContact(ContactInfo ymsContact) {
		/// 删除一个相同账号的重复项，再添加新的
		for (int i = ymsContacts.size() - 1; i >= 0; --i){
			ContactInfo elem = ymsContacts.get(i);
			// Throws if a stored entry has a null uid.
			if (elem.getUid().equals(ymsContact.getUid())){
				// Only the first match found from the end is removed, so each call replaces at
				// most one older entry.
				ymsContacts.remove(i);
				break;
			}
		}
		ymsContact.setContact(this);
		ymsContacts.add(ymsContact);
	}

	public final void setId(Long id) {
		// A null id is stored as -1, the same value a new Contact starts with.
		if (id != null) {
			this.id = id;
		} else {
			this.id = -1;
		}
	}

	public final void setDisplayName(String displayName){
		this.displayName = displayName;
	}

	public final void setStarred(boolean starred) {
		this.starred = starred;
	}

	public final void setCompany(String company) {
		this.company = company;
	}

	public final ContactInfo findYmsContact(String phone) {
		for (ContactInfo c : ymsContacts) {
			// PhoneNumberUtils.compare ignores formatting, so formatted and plain forms of one
			// number find the same record; the first match is returned.
			if (PhoneNumberUtils.compare(phone, c.getPhone())) {
				return c;
			}
		}
		return null;
	}

	public final void resetCallCount() {
		callCount = 0;
	}

	public final void addPhone(PhoneEntry entry) {
		phones.add(entry);
	}

	public final boolean isStarred() {
		return starred;
	}

	public final void markAsMyCard() {
		myCard = true;
	}

	public final boolean isMyCard() {
		return myCard;
	}

	public final void markPending() {
		// -1000 is the sentinel that isPending checks; a later setId clears it.
		id = -1000;
	}

	public final boolean isPending() {
		return id == -1000;
	}
	
	public int getCallCount() {
		return callCount;
	}

	public String getCompany() {
		if (!TextUtils.isEmpty(company)) {
			return company;
		}
		return "";
	}

	public String getDefaultPhone() {
		for (PhoneEntry e : phones) {
			// The first entry with a positive getGroup() is the default call number; with none,
			// the result is an empty string.
			if (e.getGroup() > 0) {
				return e.getNumber();
			}
		}
		return "";
	}

	public String getDefaultSms() {
		for (PhoneEntry e : phones) {
			// Likewise, the first entry with a positive getPosition() gives the SMS number.
			if (e.getPosition() > 0) {
				return e.getNumber();
			}
		}
		return "";
	}

	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Returns the same counter as getCallCount.
	 */
	public int getFrequency() {
		return callCount;
	}

	@Override
	public long getId() {
		return id;
	}

	public final Account getAccount() {
		return account;
	}

	public final void setAccount(Account account) {
		this.account = account;
	}

	public final boolean getSeperator() {
		return seperator;
	}

	public final void setSeperator(boolean seperator) {
		this.seperator = seperator;
	}

	public String getMyCardName(){
		return myCard ? displayName : null;
	}

	public String getName() {
		// Fallback order is display name, then the first phone number only if the company is also
		// empty, else "". A contact with no name but a company therefore returns "", not the
		// company.
		if (TextUtils.isEmpty(displayName)) {
			if (TextUtils.isEmpty(getCompany())) {
				if (phones != null) {
					if (phones.size() > 0) {
						PhoneEntry entry = phones.get(0);
						if (entry != null) {
							return entry.getNumber();
						}
					}
				}
			}
			return "";
		} else {
			return displayName;
		}
	}

	public String getPhone(int index){
		// Throws IndexOutOfBoundsException for an index outside the phone list.
		return phones.get(index).getNumber();
	}

	public int getPhoneCount() {
		return phones != null ? phones.size() : 0;
	}

	public PhoneEntry getPhoneTypeField(int index){
		return phones.get(index);
	}

	public ArrayList getPhones() {
		// Returns the live list, so changes made by callers affect this contact.
		return phones;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public long getPhotoId() {
		return photoId;
	}

	public String getYmsContactUid(int index) {
		// An index at or past the end returns null instead of throwing.
		if (ymsContacts.size() > 0)
			if (index < ymsContacts.size()){
				ContactInfo c = ymsContacts.get(index);
				return c.getUid();
			}
		return null;
	}

	public ArrayList getYmsContacts() {
		return ymsContacts;
	}

	//--------------------------------------------
	// 3: 有活跃账号; 2: 有在线账号; 1: 都不在线; 0: 未知
	public int getYmsState() {
		// When not logging in, the result is 0 whatever the records say, and it is also 0 with no
		// records. Active beats online: one active record gives 3 even if all others are offline.
		if (LoginHelper.isLoggingIn()) {
			if (hasYmsContacts()) {
				boolean isActive = false;
				for (ContactInfo c : ymsContacts) {
					if (c.isActive()) {
						isActive = true;
						break;
					}
				}
				if (isActive) {
					return 3;
				} else {
					boolean isOnline = false;
					for (ContactInfo c : ymsContacts) {
						if (c.isOnline()) {
							isOnline = true;
							break;
						}
					}
					return isOnline ? 2 : 1;
				}
			}
		}
		return 0;
	}
	//--------------------------------------------
	// 本地联系人判断
	public final boolean isLocal() {
		// True for contacts built with the number-and-count constructor, whose id is 0.
		return id == 0;
	}

	public final boolean hasYmsContacts() {
		return ymsContacts.size() > 0;
	}

	@Override
	public String toString() {
		return "{Contact " + id + "," + displayName + "}";
	}
}
