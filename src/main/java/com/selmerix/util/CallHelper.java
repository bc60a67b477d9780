/*
 * Static entry points for dialing, SMS and MMS sending and for message preview text, plus an
 * instance mode that collects phone numbers from a list of contacts. Calls and SMS for a contact
 * go through dialContactWithPrefix. It uses the only number, else the contact's default, else
 * shows a picker whose PhoneSelectListener finishes the action, and every number ends in
 * dialNumber or AppUtils.sendSms. IP-call menu ids map to a prefix taken from the ip_prefix array,
 * from the stored IP_BUFF preference or from manual input, and prependPrefix joins that prefix to
 * the number. pickPhones creates the three selection lists; PhoneSelectAdapter later calls
 * notifyNumbersSelected and notifyEntriesSelected, which append to those lists, so pickPhones must
 * run before either notify method.
 */
package com.selmerix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.Contact;
import com.selmerix.data.StringPair;
import com.selmerix.data.MmsMessage;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PrefKey;
import com.selmerix.device.DeviceInfo;
import com.selmerix.mms.MessageDeleter;
import com.selmerix.common.exception.NetworkException;
import com.selmerix.mms.model.MmsAudioPart;
import com.selmerix.mms.model.MmsImagePart;
import com.selmerix.mms.model.MmsPackage;
import com.selmerix.mms.model.MmsPart;
import com.selmerix.mms.model.MmsPartBase;
import com.selmerix.mms.model.MmsVideoPart;
import com.selmerix.mms.model.TextPart;
import com.selmerix.view.DialCode;
import com.selmerix.yms.model.FileTransferItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 通话助手：拨号、短信和彩信发送。
 *
 */
public final class CallHelper {
	/**
	 * Set only by the two-argument constructor; with the no-argument constructor callback stays
	 * null, so both notify methods do nothing.
	 */
	private Context context;
	private SelectionCallback callback;

	/**
	 * Raw lists recreated by every pickPhones call: selectedNumbers holds number Strings, while
	 * selectedEntries and multiPhoneEntries hold StringPair(name, number). multiPhoneEntries is
	 * what the picker dialog shows.
	 */
	private ArrayList selectedNumbers, multiPhoneEntries, selectedEntries;

	public CallHelper() {
		// NOOP
	}

	public CallHelper(Context context, SelectionCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Transport 1 returns the message body as is; every other transport value returns the
	 * localized mms string.
	 */
	public static final String getMessageSummary(Context context,
			BaseMessage message) {
		if (message.getTransport() == 1) {
			return message.getBody();
		} else {
			return context.getString(R.string.mms);
		}
	}

	/**
	 * Builds the text by transport value and passes it through Emoticons.replaceWithFaces.
	 * Transport 2 is cast to MmsMessage, transports 3 and 4 to FileTransferItem, and any other
	 * value uses the plain body.
	 */
	public static final SpannableString getMessagePreview(Context context,
			BaseMessage message) {
		SpannableString ms = new SpannableString("");
		String displayText = "";
		int transport = message.getTransport();
		if (transport == 2) {
			MmsMessage mms = (MmsMessage) message;
			int mmsState = mms.getLoadState();
			// Load states 1 and 2 show a fixed prompt string in place of any content.
			if (mmsState == 1) {
				displayText = context.getString(R.string.to_load_mms);
			} else if (mmsState == 2) {
				displayText = context.getString(R.string.loading_mms);
			} else {
				String subj = mms.getSubject();
				if (!TextUtils.isEmpty(subj)) {
					// A subject "Hi" yields "<" + mms_subject label + " Hi>" and a newline, ahead
					// of the slide text.
					displayText += "<";
					displayText += context.getString(R.string.mms_subject)
							+ " ";
					displayText += subj + ">\n";
				}
				MmsPackage pack = mms.getMmsPackage();
				if (pack != null) {
					// Only slide 0 adds text; a null package leaves just the subject header, or ""
					// when there is no subject.
					MmsPart part = pack.get(0);
					if (part.hasText()) {
						TextPart tp = part.getTextPart();
						displayText += tp.getText();
					}
				}
			}
		} 
		// This is a separate if and not an else-if, so transport 2 also reaches this point; the
		// else-if below excludes it, which keeps the MMS text built above.
		if ( transport == 3 || transport == 4 ) {
			FileTransferItem fti = (FileTransferItem) message;
			// The download prompt shows only for a received file (box type 8) whose attachment is
			// missing.
			if(fti.getBoxType() != 8 || !fti.isAttachmentMissing()) {
				// The text is emptied whenever a preview object is present; without one, the body
				// is used.
				if ( fti.getPreview() != null ) {
					displayText = "";
				} else {
					displayText = fti.getBody();
				}
			} else {
				displayText = context.getString(R.string.click_to_download_yms);
			}
		} else if (transport != 2) {
			displayText = message.getBody();
		}
		return Emoticons.replaceWithFaces(displayText);
	}

	/**
	 * Expects the menu to already hold the fixed, buff and manual item ids, as buildIpCallMenu
	 * adds them. Fixed items take titles from ip_prefix by index and are hidden when the array is
	 * shorter; the buff item is shown only when a stored prefix is non-empty.
	 */
	public static final void updateIpCallMenu(Context context, Menu menu) {
		String[] ips = context.getResources().getStringArray(
				R.array.ip_prefix);

		int[] idsIps = new int[] { R.id.menu_ip_call_17951,
				R.id.menu_ip_call_12593};
		for (int i = 0; i < idsIps.length; ++i) {
			MenuItem item = menu.findItem(idsIps[i]);
			if (i < ips.length) {
				item.setTitle(ips[i]);
			} else {
				item.setVisible(false);
			}
		}

		MenuItem buffItem = menu.findItem(R.id.menu_ip_call_buff);
		String buff = loadIpBuffPrefix(context);
		if (buff.length() > 0) {
			buffItem.setVisible(true);
			buffItem.setTitle(buff);
		} else {
			buffItem.setVisible(false);
		}
	}

	/**
	 * Adds at most two fixed prefix items from ip_prefix, a buff item when a prefix is stored, and
	 * always the manual-entry item, all in group 0.
	 */
	public static final void buildIpCallMenu(Context context, Menu menu) {
		String[] phoneItems = context.getResources().getStringArray(
				R.array.ip_prefix);
		if (phoneItems.length > 0) {
			menu.add(0, R.id.menu_ip_call_17951, 0, phoneItems[0]);
		}
		if (phoneItems.length > 1) {
			menu.add(0, R.id.menu_ip_call_12593, 0, phoneItems[1]);
		}

		String buffPrefix = loadIpBuffPrefix(context);
		if (buffPrefix.length() > 0) {
			menu.add(0, R.id.menu_ip_call_buff, 0, buffPrefix);
		}
		menu.add(0, R.id.menu_ip_call_manually, 0,
				R.string.ipcall_input);
	}

	/**
	 * Returns "" when no IP_BUFF prefix is saved; callers treat length 0 as "no buff prefix".
	 */
	private static String loadIpBuffPrefix(Context context) {
		return AccountPrefs.getString(context, PrefKey.IP_BUFF, "");
	}

	// ===================发送彩信=========================================
	public static final void sendMms(Context context, String text, ArrayList pages,
			ArrayList destinations, String subject) {
		// The handler runs on the main looper, so the size-limit and failure toasts can be posted
		// from this method's error paths.
		Handler handler = new MessageHandler(context.getMainLooper(),
				context);
		// Each element of pages is a DialCode used as a slide holder: its code is the slide text,
		// and a non-null uri adds one media part chosen by kind (0 image, 1 video, 2 audio, with
		// audio placed in the layout's media region).
		try {
			MmsPackage mms = MmsPackage.createNew(context);
			int count = 0;
			for (Iterator iterator = pages.iterator(); iterator.hasNext();) {
				DialCode dialCode = null;
				dialCode = (DialCode) iterator.next();
				MmsPart part = new MmsPart(mms, (byte) 0);
				mms.add(part);
				// Text parts are numbered per slide from 0, so three slides get text_0.txt,
				// text_1.txt and text_2.txt.
				String fileName = "text_" + count + ".txt";
				TextPart pduPart = new TextPart(context, "text/plain",
						fileName);
				count++;
				pduPart.setText(dialCode.code);
				part.add(pduPart);
				String slideLog = "slide text = " + dialCode.code;
				if (null != dialCode.uri) {
					String uriLog = "slide uri = " + dialCode.uri.toString();
					MmsPartBase mediaPart = null;
					switch (dialCode.kind) {
					case 0:
						mediaPart = new MmsImagePart(context, dialCode.uri);
						break;

					case 1:
						mediaPart = new MmsVideoPart(context, dialCode.uri);
						break;

					case 2:
						mediaPart = new MmsAudioPart(context, dialCode.uri,
								mms.getLayout().getMediaRegion());
						break;
					}
					part.add(mediaPart);
				}
			}

			// The built package goes to MessageDeleter together with the destinations, body text
			// and subject; the second argument is null, and MmsSendCallback receives the progress
			// reports.
			MessageDeleter.getInstance(context).send(destinations, null, text, mms, subject,
					new MmsSendCallback());
		} catch (NetworkException e) {
			handler.sendMessage(handler.obtainMessage(
					2008,
					R.string.mms_size_limit, 0));
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(
					2008,
					R.string.message_send_failed, 0));
		}
	}

	// 拨号和短信发送
	public static final void callContact(Context context, Contact result) {
		// Action 1 dials; smsContact passes 2, which dialContactWithPrefix, like any value other
		// than 1, treats as SMS.
		dialContact(result, context, 1, DualSimOption.DCDS_NULL);
	}

	public static final void smsContact(Context context, Contact result) {
		dialContact(result, context, 2, DualSimOption.DCDS_NULL);
	}

	public static final void callNumber(Context context, String number) {
		dialNumber(context, number, DualSimOption.DCDS_NULL);
	}

	public static final void smsNumber(Context context, String number) {
		// Opens an SMS with an empty body and no prefix.
		AppUtils.sendSms(context, "", number);
	}

	public static final void callNumberWithoutCountryCode(String fullNumber,
			Context context , int actionId) {
		
		// Only numbers starting with "+" are changed, and String.replace removes every occurrence
		// of the country dial code in the number, not only a leading one.
		String numberWithoutCountryCode = fullNumber;
		if (fullNumber.startsWith("+")) {
			String countryCode = DeviceInfo.getCountryDialCode(context);
			if (countryCode.length() > 0) {
				numberWithoutCountryCode = fullNumber.replace(countryCode, "");
			}
		}

		callNumberByMenu(numberWithoutCountryCode, context, actionId , DualSimOption.DCDS_NULL );
	}
	
	public static final void callContactWithPrefix(Contact result, Context context, String prefix , DualSimOption dualSimOption) {
		// Always a call (action 1) with an empty SMS body.
		dialContactWithPrefix(result, context, 1, prefix, "" , dualSimOption );
	}

	public static final void dialContact(Contact result, Context context,int action,  DualSimOption dualSimOption) {
		// No prefix and an empty body, so the picked number is dialed or messaged unchanged.
		dialContactWithPrefix(result, context, action, "", "",dualSimOption);
	}

	private static void dialContactWithPrefix(Contact result, Context context,int action, String ipPrefix, String body, DualSimOption dualSimOption) {
		// A contact with no phones is ignored without any feedback.
		if (result.getPhones().size() != 0) {
			String labels[];
			String numbers[];
			ArrayList phones = result.getPhones();
			labels = new String[result.getPhones().size()];
			numbers = new String[result.getPhones().size()];
			for (int i = 0; i < result.getPhones().size(); i++) {
				PhoneEntry phoneentry = (PhoneEntry) phones.get(i);
				numbers[i] = phoneentry.getNumber();
				// Each label is the localized phone type, or the entry's own display text for a
				// custom type, followed by the number. labels and numbers share indexes, so the
				// dialog position picks numbers[which].
				labels[i] = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
						context.getResources(), phoneentry.getSubtype(),
						phoneentry.getDisplayText())
						+ " " + phoneentry.getNumber();
			}

			// A single number is used directly. SMS puts the raw prefix in front, while a call
			// goes through prependPrefix, which also strips the country code.
			if (numbers.length == 1) {
				String phoneNumber = numbers[0];
				if (1 != action) {
					AppUtils.sendSms(context, body ,ipPrefix + phoneNumber);
				} else {
					dialNumber(context,
							prependPrefix(context, ipPrefix, phoneNumber),dualSimOption);
				}
				return;
			}
			// With several numbers, a non-empty default is used without asking: the default phone
			// for action 1, the default SMS number otherwise.
			if (1 == action) {
				String defPhone = result.getDefaultPhone();
				if (defPhone.length() > 0) {
					dialNumber(context, prependPrefix(context, ipPrefix, defPhone),dualSimOption);
					return;
				}
			} else {
				String defSms = result.getDefaultSms();
				if (defSms.length() > 0) {
					AppUtils.sendSms(context, body, ipPrefix + defSms);
					return;
				}
			}
			// Otherwise a picker with a set-primary checkbox is shown. One PhoneSelectListener
			// records the checkbox state and also handles the item tap, so the box has to be
			// ticked before a number is chosen.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View checkbox = inflater.inflate(R.layout.set_primary_checkbox,
					null);
			PhoneSelectListener listener = new PhoneSelectListener(result.getId(),
					numbers, action, ipPrefix, context,body,dualSimOption );
			((CheckBox) checkbox.findViewById(R.id.setPrimary))
					.setOnCheckedChangeListener(listener);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
			builder.setTitle(R.string.selectnumber);
			builder.setItems(labels, listener).setView(checkbox);
			builder.show();
		}
	}

	static String prependPrefix(Context context,String ipPrefix, String phoneNumber) {
		// A null or empty prefix returns the number untouched.
		if(TextUtils.isEmpty(ipPrefix)) {
			return phoneNumber;
		} else {
			String numberWithoutCountryCode = phoneNumber;
			// A "+" number loses every occurrence of the country dial code before the prefix is
			// added. A number without "+", such as "5551234", just gets the prefix in front.
			if(phoneNumber.startsWith("+") ) {
				String countryCode = DeviceInfo.getCountryDialCode(context);
				if ( countryCode.length() > 0 ) {
					numberWithoutCountryCode = phoneNumber.replace(countryCode, "");
				}
			}
			return ipPrefix + numberWithoutCountryCode;
		}
	}
	
	public static final void smsContactOfType(Contact contact, Context context , int smsType) {
		// The smsType value is passed through as a menu id.
		smsContactByMenu(contact, context, smsType,DualSimOption.DCDS_NULL);
	}

	public static final void smsContactByMenu(Contact contact, Context context, int actionId , DualSimOption dualSimOption) {
		String[] ips = context.getResources().getStringArray(
				R.array.ip_prefix);
		// Every branch places a call, not an SMS. The fixed items and the buff prefix call
		// callContactWithPrefix, the manual item opens an edit dialog whose ContactIpCallback gets
		// the typed prefix, and unknown ids do nothing.
		switch (actionId) {
		case R.id.menu_ip_call_17951: {
			if (ips.length > 0) {
				callContactWithPrefix(contact, context, ips[0],dualSimOption);
			}
		}
			break;
		case R.id.menu_ip_call_12593: {
			if (ips.length > 1) {
				callContactWithPrefix(contact, context, ips[1],dualSimOption);
			}
		}
			break;
		case R.id.menu_ip_call_manually: {
			CommonUtils.showEditDialog(context,
					R.string.ipcall_prefix_manually,
					new ContactIpCallback(ips, context, contact  , dualSimOption ),
					2,
					20);
		}
			break;
		case R.id.menu_ip_call_buff: {
			String buff = loadIpBuffPrefix(context);
			if (buff.length() > 0) {
				callContactWithPrefix(contact, context, buff,dualSimOption);
			}
		}
			break;
		default:
			break;
		}
	}

	public static final void callContactOfType(Contact contact, Context context , int callType) {
		// callType is used as the action, so 1 dials and any other value sends an SMS.
		dialContact(contact, context, callType,DualSimOption.DCDS_NULL);
	}

	/**
	 * 拨打电话，判断是否存在双卡双待
	 */
	public static final void dialNumber(Context context, String number , DualSimOption dualSimOption) {
		// Empty or null numbers are ignored; TextUtils.isGraphic requires at least one printable
		// character.
		if (!TextUtils.isEmpty(number)) {
			boolean isGraphic = TextUtils.isGraphic(number);
			// Because of short-circuiting, handleDialCode runs only for printable input; when it
			// returns true, no call intent is sent.
			if ( isGraphic && !DialCode.handleDialCode(context, number))
			{
				final Uri mUri = Uri.fromParts("tel", number, null);
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(mUri);
				// Required because startActivity from a non-Activity context needs a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With DCDS_NULL the SIM setup decides. No secondary SIM dials plainly, GSM plus
				// CDMA asks the user through PhoneTypeClickListener, and otherwise the "phone"
				// extra names the single type present.
				if ( dualSimOption.equals( DualSimOption.DCDS_NULL )) {
					if (SimInfo.isSecondaryAvailable()) {
						SimInfo simInfo = new SimInfo(context);
						if (simInfo.getHasGsm() && simInfo.getHasCdma()) {
							new AlertDialog.Builder(context)
									.setTitle(R.string.dialog_title)
									.setItems(R.array.simcard,
											new PhoneTypeClickListener(intent, context))
									.create().show();
							return;
						} else {
							// No GSM means the call is tagged CDMA and started here; GSM without
							// CDMA falls through, is tagged GSM and is started at the end.
							if (!simInfo.getHasGsm()) {
								intent.putExtra("phone", "CDMA");
								context.startActivity(intent);
								return;
							}
							intent.putExtra("phone", "GSM");
						}
					} else {
						context.startActivity(intent);
						return;
					}
				} else if(dualSimOption.equals( DualSimOption.DCDS_GSM_ONLY)) {
					// The ONLY and SELECTED variants of the same type set the same extra value.
					intent.putExtra("phone", "GSM");
				} else if(dualSimOption.equals( DualSimOption.DCDS_CDMA_ONLY)) {
					intent.putExtra("phone", "CDMA");
				}else if(dualSimOption.equals( DualSimOption.DCDS_GSM_SELECTED)) {
					intent.putExtra("phone", "GSM");
				}else if(dualSimOption.equals( DualSimOption.DCDS_CDMA_SELECTED)) {
					intent.putExtra("phone", "CDMA");
				}

				context.startActivity(intent);
			}
		}
	}


	/**
	 * Like callContactWithPrefix, the country dial code is dropped before the prefix is added. A missing
	 * array entry or an empty saved prefix dials nothing.
	 */
	public static final void callNumberByMenu(String number, Context context,
			int actionId , DualSimOption dualSimOption) {
		String[] ips = context.getResources().getStringArray(
				R.array.ip_prefix);
		switch (actionId) {
		case R.id.menu_ip_call_17951: {
			if (ips.length > 0) {
				dialNumber(context, prependPrefix(context, ips[0], number) ,dualSimOption );
			}
		}
			break;
		case R.id.menu_ip_call_12593: {
			if (ips.length > 1) {
				dialNumber(context, prependPrefix(context, ips[1], number) ,dualSimOption );
			}
		}
			break;
		case R.id.menu_ip_call_manually: {
			// The manual item only opens the edit dialog; IpInputCallback receives the typed
			// prefix and the number.
			CommonUtils.showEditDialog(context,
					R.string.ipcall_prefix_manually,
					new IpInputCallback(ips, context, number  ,dualSimOption ),
					2,
					20);
		}
			break;
		case R.id.menu_ip_call_buff: {
			String buff = loadIpBuffPrefix(context);
			if (buff.length() > 0) {
				dialNumber(context, prependPrefix(context, buff, number) ,dualSimOption );
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses PhoneListCallback; both flags are false.
	 */
	public static final void pickPhones(Context context, List contacts) {
		new CallHelper(context, new PhoneListCallback(context)).pickPhones(contacts, false, false);
	}

	public final void pickPhones(List contacts, boolean includeSms,
			boolean includeCall) {
		// The lists are replaced on every call, so results of an earlier pick are dropped.
		selectedNumbers = new ArrayList();
		multiPhoneEntries = new ArrayList();
		selectedEntries = new ArrayList();

		for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
			Contact contact = (Contact) iterator.next();
			ArrayList phoneEntries = contact.getPhones();
			// A contact with one phone is selected at once. A contact with several uses its
			// non-empty default SMS number, otherwise all its numbers go to the picker, and a
			// contact with no phones is skipped.
			if (phoneEntries.size() == 1) {
				selectedNumbers
						.add(((PhoneEntry) phoneEntries.get(0)).getNumber());

				selectedEntries.add(new StringPair(contact.getName(),
						((PhoneEntry) phoneEntries.get(0)).getNumber()));
			} else if (phoneEntries.size() > 1) {
				String defPhone = contact.getDefaultPhone();
				String smsPhone = contact.getDefaultSms();

				if (smsPhone.length() > 0) {
					selectedNumbers.add(smsPhone);
					selectedEntries.add(new StringPair(contact.getName(),
							smsPhone));
					continue;
				}

				for (Iterator it = phoneEntries.iterator(); it.hasNext();) {
					PhoneEntry ple = (PhoneEntry) it.next();
					multiPhoneEntries.add(new StringPair(contact
							.getName(), ple.getNumber()));
				}
			}
		}

		// One adapter both toggles rows on tap and reports the ticked rows on OK. Cancel has no
		// listener, so no callback fires for that pick.
		if (multiPhoneEntries.size() > 0) {
			String title = context.getString(R.string.selectphone);
			PhoneSelectAdapter adapter = new PhoneSelectAdapter(this, context,
					R.layout.phone_dialog_entry, multiPhoneEntries);
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(title).setAdapter(adapter, null)
					.setPositiveButton(R.string.ok, adapter)
					.setNegativeButton(R.string.cancel, null).create();
			// Replaces the list's item click handling with the adapter, so a tap toggles the row's
			// checkbox.
			dialog.getListView().setOnItemClickListener(adapter);
			dialog.show();
		} else {
			// With nothing left to choose, the callback fires at once with only the numbers and
			// entries that were auto-selected.
			notifyNumbersSelected(new ArrayList());
			notifyEntriesSelected(new ArrayList());
		}
	}

	/**
	 * Appends the ticked items to what pickPhones auto-selected and passes the combined list; for
	 * example, 2 auto-selected plus 1 ticked gives 3. With a null callback nothing is appended.
	 */
	final void notifyEntriesSelected(ArrayList selected) {
		if (null != callback) {
			selectedEntries.addAll(selected);
			callback.onEntriesSelected(selectedEntries);
		}
	}

	final void notifyNumbersSelected(ArrayList selected) {
		if (null != callback) {
			selectedNumbers.addAll(selected);
			callback.onNumbersSelected(selectedNumbers);
		}
	}

}
