/*
 * Stateless static helpers, each wrapping one Android system service, content query or intent for
 * the Context, Activity or View it is given. Nothing is shared between methods. The reflection and
 * Bluetooth helpers catch and drop any exception, while the others let failures such as a missing
 * activity or an empty query reach the caller.
 */
package com.selmerix.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.selmerix.device.DeviceInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 
 * 部分系统辅助方法封装到这个类中。
 *
 */
public final class SystemUtils {
	/**
	 * 解码图片。
	 */
	public static final Bitmap decodeSampledBitmap(String path, int size) {
		String logPath = "path = " + path;
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels; for an unreadable file
		// the final decode returns null.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);

		String logWidth = "op.outWidth = " + op.outWidth;
		op.inJustDecodeBounds = false;
		// The sample size is the integer width ratio: width 1000 with size 300 gives 3, about 333
		// pixels wide, while widths up to size decode at full scale. Only the width is considered,
		// and size 0 with a positive width throws ArithmeticException.
		op.inSampleSize = (op.outWidth > size ? op.outWidth / size : 1);
		return BitmapFactory.decodeFile(path, op);
	}

	/**
	 * 获取媒体路径的SD卡路径。
	 */
	public static final String getPathFromUri(Context context, Uri uri) {
		// Assumes the query returns a non-null cursor with at least one row and a _data column;
		// otherwise it throws. The cursor is closed even if an exception is thrown.
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		try {
			cursor.moveToFirst();
			// _data is the MediaStore column that holds the file path.
			int column_index = cursor.getColumnIndexOrThrow("_data");
			String s = cursor.getString(column_index);
			return s;
		} finally {
			cursor.close();
		}

	}

	/**
	 * 通过反射取消未接来电通知。
	 */
	public static final void cancelMissedCalls(Context context) {
		// Calls the hidden getITelephony method of TelephonyManager, then
		// cancelMissedCallsNotification on the returned service, both made accessible through
		// reflection; any failure is caught and ignored.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			Class c = Class.forName(tm.getClass().getName());
			// getDeclaredMethod searches only the runtime class itself, not its superclasses.
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			Object telephonyService = m.invoke(tm);
			if (telephonyService != null) {
				Method mc = telephonyService.getClass().getDeclaredMethod(
						"cancelMissedCallsNotification");
				mc.setAccessible(true);
				mc.invoke(telephonyService);
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * 隐藏标窗口标题和适应输入法弹出。
	 */
	public static final void hideTitleAndAdjustInput(Activity activity) {
		// requestWindowFeature must be called before the Activity sets its content view.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ADJUST_RESIZE resizes the window for the keyboard, and STATE_HIDDEN keeps the keyboard
		// closed when the window opens.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 以input method视图来适应。
	 */
	public static final void setAdjustInput(Activity activity) {
		// Same soft-input mode as hideTitleAndAdjustInput, without removing the title, so it may
		// be called after the content view is set.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 振动指定时长。
	 */
	public static final void vibrate(Context context, long duration) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// Needs the VIBRATE permission in the manifest.
		vibrator.vibrate(duration);
	}

	public static final void openMap(Context context, String shortAddress) {
		// The geo:0,0?q= form asks a map app to search for the text; Uri.encode escapes spaces and
		// reserved characters.
		Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(shortAddress));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	public static final void sendEmail(Context context, String email) {
		Uri uri = Uri.parse("mailto:" + email);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		context.startActivity(intent);
	}

	public static final void openUrl(Context context, String s) {
		boolean validaUrl = s.startsWith("http://") || s.startsWith("https://");
		if (!validaUrl)
			s = "http://" + s;
		Uri uri = Uri.parse(s);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	public static final void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public static final void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the view's window token, so the view must be attached; a null view is ignored.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static final void installApk(File file, Context context) {
		String s = "install file" + file.getName();
		Intent intent = new Intent();
		// Needed because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// This MIME type routes the file to the system package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static final boolean isChineseLocale() {
		// Only the language is checked, so any Chinese region counts.
		Locale current = Locale.getDefault();
		String lang = current.getLanguage();
		if (!lang.equals("zh"))
			return false;
		else
			return true;
	}

	/**
	 * 判断SIM卡的移动国家码是否为中国（460）
	 */
	public static final boolean isChinaMobile(Context context) {
		String mcc = DeviceInfo.getMobileCountryCode(context);
		// A null or empty country code gives false.
		if (!TextUtils.isEmpty(mcc) && mcc.equals("460"))
			return true;
		else
			return false;
	}

	public static final void copyToClipboard(Context context, String text) {
		ClipboardManager clipboardmanager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text-only clipboard API; setText replaces whatever the clipboard held.
		clipboardmanager.setText(text);
	}

	public static final String getBluetoothName() {
		// Returns "" when there is no Bluetooth adapter, when the name is null, or when the call
		// throws.
		String name = "";
		try {
			BluetoothAdapter adapt = BluetoothAdapter.getDefaultAdapter();
			if (null != adapt) {
				String adapterName = adapt.getName();
				if ( null != adapterName ) {
					name = adapterName;
				}
			}
		} catch (Exception e) {
			e.toString();
		}
		return name;
	}
}
