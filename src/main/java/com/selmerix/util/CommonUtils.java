/*
 * Static helpers shared by the app's screens, grouped around four jobs: choosing a presence-state
 * icon for a contact, building Android progress, message, confirm, list, edit and checkbox
 * dialogs, joining ids and values into separator strings for queries, and hashing strings or files
 * into lowercase MD5 hex. The class holds no mutable state; only the hex digit table is kept
 * between calls. Dialog helpers hand the inflated view or checkbox to the listener before showing,
 * so its click handler can read the user's input later.
 */
package com.selmerix.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.view.Identified;
import com.selmerix.yms.social.LoginHelper;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

public final class CommonUtils {
	/**
	 * Maps presence states 0 to 3 to their icons; any other state falls through and returns -1, so
	 * callers must check before using the result as a resource id.
	 */
	static public int stateDrawable(int ymsState) {
		int drawableId = -1;
		switch (ymsState) {
		case 0:
			drawableId = R.drawable.yms_state_none;
			break;
		case 1:
			drawableId = R.drawable.yms_state_offline;
			break;
		case 2:
			drawableId = R.drawable.yms_state_online;
			break;
		case 3:
			drawableId = R.drawable.yms_state_block;
			break;
		}
		return drawableId;
	}
	static public int compareLongs(long x, long y) {
		// Compares without subtracting, so values far apart such as Long.MIN_VALUE and 1 cannot
		// overflow into the wrong sign.
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}
	static public int contactStateDrawable(Contact contact) {
		int ymsState = contact.getYmsState();
		// The user's own card ignores its stored state and shows online (2) while a login is in
		// progress, otherwise none (0).
		if (contact.isMyCard()) {
			ymsState = LoginHelper.isLoggingIn() ? 2 : 0;
		}
		return stateDrawable(ymsState);
	}
	static public final ProgressDialog createProgressDialog(Context context,
			int iconId, int stringId) {
		// A non-positive string id gives a dialog with a null message instead of a resource
		// lookup.
		String message = (stringId > 0) ? context.getString(stringId) : null;
		return createProgressDialog(context, null, message, true);
	}
	static public final ProgressDialog createProgressDialog(Context context,
			String title, String message) {
		return createProgressDialog(context, title, message, true);
	}
	static public final ProgressDialog createProgressDialog(Context context,
			String title, String message, boolean cancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		if (!TextUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		return progressDialog;
	}
	static public final String getSmsAddress(Intent intent) {
		String data = "";
		String scheme = intent.getScheme();
		if ((scheme != null)
				&& (scheme.equals("sms") || scheme.equals("smsto")
						|| scheme.equals("mms") || scheme.equals("mmsto"))) {
			String dataString = intent.getDataString();
			try {
				// Drops the scheme and its colon, so "smsto:12345" with scheme "smsto" yields
				// "12345"; a missing data string throws inside the try and leaves the result "".
				data = dataString.substring(scheme.length() + 1);
			} catch (Exception e) {
			}
		}
		return data;
	}
	/**
	 * The result starts with a closing parenthesis and leaves the last group open, so it is only
	 * valid SQL once an outer pair of parentheses wraps it: selection "a=1" with groups {"x","y"}
	 * gives "a=1) group by (x),(y". A null selection becomes "1" so the where part still matches
	 * every row.
	 */
	static public String appendGroupBy(String selection, String[] groupBy) {
		if (groupBy == null) {
			return selection;
		}
		StringBuilder sb = new StringBuilder();
		sb.append((selection == null) ? "1" : selection);
		sb.append(") group by (");
		final int size = groupBy.length;
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append("),(");
			}
			sb.append(groupBy[i]);
		}
		return sb.toString();
	}
	static public String joinWithChar(ArrayList strs, char ch) {
		StringBuilder sb = new StringBuilder();
		// A separator follows each element and the last one is removed afterwards; elements must
		// be non-null because toString is called on each.
		for (Object str : strs) {
			sb.append(str.toString());
			sb.append(ch);
		}
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	static final public String joinWithSeparator(ArrayList strs, String sep) {
		StringBuilder sb = new StringBuilder();
		// Reads the first element without a size check, so the list must be non-empty; null or
		// empty later elements become a single space so the fields stay in place.
		sb.append(strs.get(0));
		for (int i = 1; i < strs.size(); i++) {
			sb.append(sep);
			Object tmp = strs.get(i);
			if (tmp == null) {
				sb.append(" ");
			} else {
				String str = tmp.toString();
				if (TextUtils.isEmpty(str)) {
					sb.append(" ");
				} else {
					sb.append(str);
				}
			}
		}
		return sb.toString();
	}
	static final public String joinContactIds(List<Identified> ids) {
		String dest = "";
		final int size = ids.size();
		if (size == 0) {
			return dest;
		}
		StringBuilder sb = new StringBuilder();
		// For ids 3 and 7 this builds "3,7"; an empty list has already returned "".
		sb.append(ids.get(0).getId());
		for (int i = 1; i < size; i++) {
			sb.append(",");
			sb.append(ids.get(i).getId());
		}
		dest = sb.toString();
		return dest;
	}
	static public String joinLongs(long[] ids, char sep) {
		StringBuilder dest = new StringBuilder();
		for (long id : ids) {
			dest.append(Long.valueOf(id).toString());
			dest.append(sep);
		}
		// Every id yields at least one digit plus the separator, so a non-empty array always
		// leaves two or more characters and the trailing separator is removed; {5, 9} with ','
		// gives "5,9".
		if (dest.length() > 1) {
			dest.deleteCharAt(dest.length() - 1);
		}
		return dest.toString();
	}
	static final public String joinLongs(long[] values, String sep) {
		StringBuilder sb = new StringBuilder();
		// Reads values[0] unconditionally, so the array must hold at least one value.
		sb.append(values[0]);
		int len = values.length;
		for (int i = 1; i < len; i++) {
			sb.append(sep);
			sb.append(values[i]);
		}
		return sb.toString();
	}
	@SuppressWarnings("unchecked")
	static final public ArrayList toArrayList(long[] values) {
		ArrayList objs = new ArrayList();
		for (long obj : values) {
			// Each value is autoboxed to Long, the type toLongArray casts back to, so the two
			// convert in either direction.
			objs.add(obj);
		}
		return objs;
	}
	static public ArrayList toArrayList(Object[] strs) {
		ArrayList objs = new ArrayList();
		for (int i = 0; i < strs.length; i++) {
			objs.add(strs[i]);
		}
		return objs;
	}
	static final public void showToast(Context context, int resId) {
		final String str = context.getResources().getString(resId);
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	static final public void showListDialog(Context context, int titleId,
			int textId, DialogInterface.OnClickListener listener) {
		AlertDialog d = new AlertDialog.Builder(context).setTitle(titleId)
				.setItems(textId, listener).create();
		d.show();
	}
	static final public void showConfirmDialog(Context context, int resId,
			int titleId, BooleanClickListener listener) {
		// The same listener gets both the OK and Cancel clicks, so it must tell them apart by the
		// button argument it receives.
		AlertDialog d = new AlertDialog.Builder(context).setMessage(resId)
				.setTitle(titleId).setPositiveButton(R.string.ok, listener)
				.setNegativeButton(R.string.cancel, listener).show();
	}
	static final public void showConfirmDialog(Context context, int resId,
			BooleanClickListener listener) {
		showConfirmDialog(context, resId, R.string.dialog_title, listener);
	}
	static final public void showEditDialog(Context context, int titleId,
			BooleanClickListener listener,  int maxLength) {
		showEditDialog(context, titleId, listener,
				InputType.TYPE_CLASS_TEXT, maxLength);
	}
	static final public void showEditDialog(Context context, int titleId,
			BooleanClickListener listener, int inputType,  int maxLength) {
		showEditDialog(context, titleId, listener,
				inputType, "",  maxLength);
	}
	static final public void showEditDialog(Context context, int titleId,
			BooleanClickListener listener, int inputType, String curValue,
			 int maxLength) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_edit_entry, null);
		EditText phoneEdit = (EditText) view
				.findViewById(R.id.ipcall_manuelly_edit);
		phoneEdit.setInputType(inputType);
		phoneEdit.setText(curValue);
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
				maxLength)});
		// The listener gets the inflated view before showing, so its OK handler can read the text
		// field; Cancel has no listener and closes without notifying it.
		listener.setValue(view);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(view)
				.setTitle(titleId)
				.setPositiveButton(R.string.ok, listener)
				.setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}
	static final public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	static final public void showConfirmDialog(Context context, String message,
			BooleanClickListener listener) {
		String title = context.getString(R.string.dialog_title);
		showConfirmDialog(context, message, title, listener);
	}
	static final public void showConfirmDialog(Context context, String message,
			String title, BooleanClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message).setTitle(title)
				.setPositiveButton(R.string.ok, listener)
				.setNegativeButton(R.string.cancel, listener).show();
	}
	public static final boolean isInvalidPhoneNumber(String phone) {
		// Strips plus signs, dashes, commas and spaces before the digit check, so "+86 138-0000"
		// is read as "861380000" and counts as valid; a null phone throws.
		String tmp = phone.replace("+", "").replace("-", "").replace(",", "")
				.replace(" ", "");
		return !TextUtils.isDigitsOnly(tmp);
	}
	public static final String[] toStringArray(Collection strs) {
		String[] dest = new String[strs.size()];
		int i = 0;
		for (Object str : strs) {
			dest[i++] = str.toString();
		}
		return dest;
	}
	/**
	 * Lowercase digits, matching the output of Character.forDigit in md5Hex, so string and file
	 * hashes use the same format.
	 */
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	public static final String md5Hex(String strPwd) {
		// Empty or null input returns "" without hashing.
		if (TextUtils.isEmpty(strPwd)) {
			return "";
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.toString();
			return strPwd;
		}
		try {
			byte[] bytes = md5.digest(strPwd.getBytes("utf8")); // 将字节串转化成16进制串
			StringBuilder buffer = new StringBuilder(bytes.length << 1);
			for (int i = 0, bt; i < bytes.length; i++) {
				// Writes the high nibble before the low one, so each of the 16 digest bytes
				// becomes two characters, 32 in all; byte 0xA3 becomes "a3".
				bt = ((bytes[i] >> 4) & 0xF);
				buffer.append(Character.forDigit(bt, 16));
				bt = (bytes[i] & 0x0F);
				buffer.append(Character.forDigit(bt, 16));
			}
			return buffer.toString();
		} catch (UnsupportedEncodingException e) {
			e.toString();
			return strPwd;
		}
	}
	static final public ArrayList getSmsAddresses(Intent intent) {
		// Several recipients in one address are split on ';', so "123;456" gives a list of two
		// strings; no address gives an empty list.
		String address = CommonUtils.getSmsAddress(intent);
		if (TextUtils.isEmpty(address)) {
			return new ArrayList();
		}
		ArrayList objs = toArrayList(address.split(";"));
		return objs;
	}
	static final public void showMessageDialog(Context context, int titleId,
			int contentId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(contentId);
		if (titleId > 0) {
			builder.setTitle(titleId);
		}
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog d = builder.show();
	}
	static final public void showMessageDialog(Context context, String titleId,
			String contentId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(contentId);
		// An empty title string means no title; a null one throws here.
		if (titleId.length() > 0) {
			builder.setTitle(titleId);
		}
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog d = builder.show();
	}
	static final public void showCheckDialog(Context context, String message,
			String checkTitle, BooleanClickListener listener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm, null);
		TextView messageView = (TextView) contentView
				.findViewById(R.id.dlg_message);
		CheckBox checkBox = (CheckBox) contentView
				.findViewById(R.id.dlg_checkbox);
		messageView.setText(message);
		checkBox.setText(checkTitle);
		// The checkbox is handed to the listener so its click handler can read whether it was
		// ticked; both buttons report to that listener.
		listener.setValue(checkBox);
		new AlertDialog.Builder(context).setTitle(R.string.dialog_title)
				.setView(contentView).setPositiveButton(R.string.ok, listener)
				.setNegativeButton(R.string.cancel, listener).create().show();
	}
	static public final long[] toLongArray(Collection strs) {
		// Fails with an assertion error on null; every element must be a Long or the cast throws
		// ClassCastException.
		Assert.assertTrue(strs != null);
		long[] dest = new long[strs.size()];
		int i = 0;
		for (Object str : strs) {
			dest[i++] = (Long) str;
		}
		return dest;
	}
	public static final String fileMd5(String path) {
		int b = 4096;
		String result = "";
		try {
			FileInputStream fis = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[b];
			int len = fis.read(buffer);
			// A file that yields no bytes on its first read is marked so the method returns ""
			// rather than the digest of empty input.
			boolean bException = len > 0 ? false : true;
			// Reads in 4096-byte blocks and feeds only the bytes actually read into the digest, so
			// a short last block adds no stale data.
			while (len > 0) {
				md.update(buffer, 0, len);
				len = fis.read(buffer);
			}
			fis.close();
			if (bException) {
				return "";
			}
			byte[] bs = md.digest();
			int bytesSize = bs.length;
			StringBuffer buf = new StringBuffer(bytesSize << 1);
			for (int i = 0; i < bytesSize; i++) {
				byte b1 = bs[i];
				char c0 = hexDigits[(b1 & 0xf0) >> 4];// 取字节中高 4 位的数字转换
				char c1 = hexDigits[b1 & 0xf]; // 取字节中低 4 位的数字转换
				buf.append(c0).append(c1); // 先添加高位，后添加低位
			}
			result = buf.toString();
		} catch (Exception e) {
		}
		return result;
	}
}
