package com.selmerix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.selmerix.util.BitmapUtils;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.provider.LocsColumns;
import com.selmerix.util.HomeLocation;

import java.util.ArrayList;

/**
 * Finds the home location of a phone number from the local table, with HomeLocation as fallback,
 * honouring the mode preference.
 */
public final class PhoneLocator {

	private Context context;

	private ContentResolver resolver;

	/**
	 * 0=all numbers; 1=contacts; 2=no location;
	 */
	private int locationMode = 0;

	private HomeLocation locator;

	public PhoneLocator(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
		loadLocationMode();
	}

	public static final int readLocationMode(Context context) {
		return AccountPrefs.getInt(context, PrefKey.HOME_LOCATION_MODE, 0);
	}

	/**
	 * Stored offsets are per mille of the free space, so x = (1080 - 280) * 500 / 1000 = 400 on a
	 * 1080-pixel-wide screen.
	 */
	public static Point computePopupPosition(Context context, View contentView) {
		// Measured with a large AT_MOST bound so the view takes its natural size.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));

		int MIN_X = 500;
		int MIN_Y = 50;

		int offsetX = AccountPrefs.getInt(context, PrefKey.HOME_LOG_X, MIN_X);
		int offsetY = AccountPrefs.getInt(context, PrefKey.HOME_LOG_Y, MIN_Y);

		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();

		int maxWidth = metrics.widthPixels;
		int maxHeight = metrics.heightPixels;

		int viewWidth = contentView.getMeasuredWidth();
		int viewHeight = contentView.getMeasuredHeight();

		int x = (maxWidth - viewWidth) * offsetX / 1000;
		int y = (maxHeight - viewHeight) * offsetY / 1000;

		return new Point(x, y);
	}

	public static String lookupNumberLocation(Context context, String phone) {
		return new PhoneLocator(context).resolveLocation(phone);
	}

	/**
	 * Inverse of computePopupPosition: saves the position as per mille of the free space so it
	 * fits other screen sizes.
	 */
	public static void savePopupPosition(Context context, View dragView) {
		Point point = BitmapUtils.getViewLocation(dragView, 0);

		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();

		int maxWidth = metrics.widthPixels;
		int maxHeight = metrics.heightPixels;

		int viewWidth = dragView.getWidth();
		int viewHeight = dragView.getHeight();

		int x = point.x * 1000 / (maxWidth - viewWidth);
		int y = point.y * 1000 / (maxHeight - viewHeight);

		AccountPrefs.putInt(context, PrefKey.HOME_LOG_X, x);
		AccountPrefs.putInt(context, PrefKey.HOME_LOG_Y, y);
	}

	private static ContentValues toValues(LocationRecord location) {
		ContentValues values = new ContentValues();
		values.put("num", location.number);
		values.put("loc", location.location);
		values.put("date", System.currentTimeMillis());
		return values;
	}

	public final String resolveLocation(String phone) {
		// Numbers shorter than three characters are never looked up.
		if (phone == null || phone.length() < 3)
			return null;

		switch (locationMode) {
		case 1:
			if (ContactRepository.getInstance(context).findContactId(phone).longValue() > 0)
				return null;
			break;
		case 2:
			return null;
		default:
			break;
		}

		// The +86 or 0086 prefix is removed first so the table's national prefixes can match.
		phone = phone.startsWith("+86") ? phone.substring(3)
				: phone.startsWith("0086") ? phone.substring(4) : phone;

		// keep digits only
		phone = phone.replaceAll("\\D", "");
		if (phone.length() < 3)
			return null;

		// Matches rows whose num is a prefix of the phone number.
		String where = "'" + phone + "' like num || '%'";

		String location;
		Cursor cursor = resolver.query(LocsColumns.contentUri, LocationRecord.PROJECTION,
				where, null, null);
		if (cursor.moveToNext()) {
			LocationRecord locationLoc = LocationRecord.fromCursor(cursor);
			location = locationLoc.location;
		} else {
			location = null;
		}

		cursor.close();

		if (location == null) {

			// HomeLocation is built and loaded only on first need and then reused.
			if (locator == null) {
				locator = new HomeLocation();
				locator.loadLocation(context);
			}

			location = locator.findLocation(phone);
		}

		return location;
	}

	public final ArrayList listLocations() {
		ArrayList locations = new ArrayList();

		Cursor cursor = resolver.query(LocsColumns.contentUri, LocationRecord.PROJECTION,
				null, null, null);
		LocationRecord location;

		while (cursor.moveToNext()) {
			location = LocationRecord.fromCursor(cursor);
			locations.add(location);
		}

		cursor.close();

		return locations;
	}

	public final void setLocationMode(int mode) {
		if (mode != locationMode) {
			locationMode = mode;
			AccountPrefs.putInt(context, PrefKey.HOME_LOCATION_MODE, locationMode);
		}
	}

	public final void deleteLocation(LocationRecord location) {
		resolver.delete(LocsColumns.contentUri, "_id = " + location.id, null);
	}

	public final int getLocationMode() {
		return locationMode;
	}

	public final void updateLocation(LocationRecord location) {
		resolver.update(LocsColumns.contentUri, toValues(location), "_id = "
				+ location.id, null);
	}

	public final Uri insertLocation(LocationRecord location) {
		return resolver.insert(LocsColumns.contentUri, toValues(location));
	}

	public final void loadLocationMode() {
		locationMode = PhoneLocator.readLocationMode(context);
	}
}
