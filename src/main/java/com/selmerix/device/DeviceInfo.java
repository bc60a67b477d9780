/*
 * Reads device, telephony and locale values and derives a few values from them. The network
 * operator string is split into country and network codes, and the country code is looked up in a
 * static dial code table. Two channel strings are read from a bundled asset and stored in account
 * preferences. Each telephony getter fetches the TelephonyManager afresh from the given context
 * and caches nothing. The dial code table and the stored channel keys are the only state the
 * methods share.
 */
package com.selmerix.device;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Static helpers for device, network, channel and region values.
 */
public final class DeviceInfo {
	/**
	 * Always returns the fixed string "android" without asking the system.
	 */
	public static String getOsName() {
		return "android";
	}

	public static String getReleaseVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getSdkVersion() {
		return android.os.Build.VERSION.SDK;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * Returns what TelephonyManager reports, uncached, which may be null when the platform has no
	 * id to report.
	 */
	public static String getDeviceId(Context context) {
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * Gives the GSM area code, or the CDMA network id, as a decimal string; null when there is no
	 * location or it is of another type.
	 */
	public static String getLocationAreaCode(Context context) {
		CellLocation cellLocation = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
		String locationAreaCode = null;

		if ((cellLocation != null) && (cellLocation instanceof GsmCellLocation)) {
			locationAreaCode = String.valueOf(((GsmCellLocation)cellLocation).getLac());
		} else if ((cellLocation != null) && (cellLocation instanceof CdmaCellLocation)) {
			// For CDMA the network id stands in for the area code.
			locationAreaCode = String.valueOf(((CdmaCellLocation)cellLocation).getNetworkId());
		}

		return locationAreaCode;
	}

	/**
	 * Uses the same type test as getLocationAreaCode: the GSM cell id or the CDMA base station id
	 * as a decimal string, null otherwise.
	 */
	public static String getCellId(Context context) {
		CellLocation cellLocation = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
		String cellId = null;

		if ((cellLocation != null) && (cellLocation instanceof GsmCellLocation)) {
			cellId = String.valueOf(((GsmCellLocation)cellLocation).getCid());
		} else if ((cellLocation != null) && (cellLocation instanceof CdmaCellLocation)) {
			cellId = String.valueOf(((CdmaCellLocation)cellLocation).getBaseStationId());
		}

		return cellId;
	}

	/**
	 * The operator string starts with the three-character country code, so "31026" gives "310"; a
	 * null string or one shorter than three characters gives null.
	 */
	public static String getMobileCountryCode(Context context) {
		String networkOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();

		if ((networkOperator == null) || (networkOperator.length() < 3)) {
			return null;
		}

		return networkOperator.substring(0, 3);
	}

	/**
	 * Returns everything after the first three characters, so "31026" gives "26" and a string of
	 * exactly three characters gives an empty string.
	 */
	public static String getMobileNetworkCode(Context context) {
		String networkOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();

		if ((networkOperator == null) || (networkOperator.length() < 3)) {
			return null;
		}

		return networkOperator.substring(3);
	}

	public static String getSubscriberId(Context context) {
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	/**
	 * Raw map from three-character country code strings to dial codes with a leading plus, so
	 * lookups cast the value. The static block at the end of the class fills it once, and only
	 * getCountryDialCode reads it afterwards.
	 */
	private static final HashMap dialCodes = new HashMap();

	/**
	 * Works in two passes: the first chooses a dial code or a one-character marker, and the second
	 * replaces any result of length zero or one.
	 */
	public static String getCountryDialCode(Context context) {
		String mobileCountryCode = getMobileCountryCode(context);
		String countryDialCode = null;

		if (mobileCountryCode == null) {
			countryDialCode = "+";
		} else {
			countryDialCode = (String)dialCodes.get(mobileCountryCode);

			// "460" is exempt from the "+" marker, so a miss on it stays null and the steps below
			// give it its own result.
			if ((countryDialCode == null) && (!mobileCountryCode.equals("460"))) {
				countryDialCode = "+";
			}
		}

		// Only a null left by the branch above reaches this, and it becomes the empty marker
		// handled next.
		if (countryDialCode == null) {
			countryDialCode = "";
		}

		// Traced: a table hit such as "310" keeps "+1". An unknown code other than "460" becomes
		// "+" and then "". A missing country code also ends as "". "460", when not in the table,
		// stays null, becomes "" above and then "+86".
		if (countryDialCode.length() <= 1) {
			if (countryDialCode.length() == 0) {
				countryDialCode = "+86";
			} else {
				countryDialCode = "";
			}
		}

		return countryDialCode;
	}

	/**
	 * Decodes the first line as UTF-8 and returns "" for a null or empty stream. A non-null stream
	 * is closed even if reading throws, and an IOException still reaches the caller.
	 */
	private static String readFirstLine(InputStream inputStream) throws IOException {
		String line = null;

		if (inputStream != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				line = reader.readLine();
			} finally {
				inputStream.close();
			}
		}

		if (line == null) {
			line = "";
		}

		return line;
	}

	// Reads "business|user" from the channel asset and stores both channels.
	private static void loadChannels(Context context) {
		String businessChannel = "";
		String userChannel = "";

		try {
			InputStream inputStream = context.getResources().getAssets().open("channel.txt");
			String line = readFirstLine(inputStream);
			// Only the first '|' splits, so "a|b|c" gives business "a" and user "b|c"; a line with
			// no '|' is all business channel.
			int index = line.indexOf('|');

			if (index < 0) {
				businessChannel = line;
				userChannel = "";
			} else {
				businessChannel = line.substring(0, index);
				userChannel = line.substring(index + 1);
			}
		} catch (IOException e) {
			// Any failure, such as a missing asset, leaves both channels empty.
			businessChannel = "";
			userChannel = "";
		} catch (Exception e) {
			businessChannel = "";
			userChannel = "";
		} finally {
			// Written in finally, so both keys are stored on every call, as empty strings after a
			// failure.
			AccountPrefs.putString(context, PrefKey.CHANNEL_BUSINESS, businessChannel);
			AccountPrefs.putString(context, PrefKey.CHANNEL_USER, userChannel);
		}
	}

	public static String getBusinessChannel(Context context) {
		// A null stored value means the asset has not been read yet. loadChannels stores both
		// keys, so this also fills the user channel. The second null check keeps the result
		// non-null whatever the preference store returns.
		String businessChannel = AccountPrefs.getString(context, PrefKey.CHANNEL_BUSINESS, null);

		if (businessChannel == null) {
			loadChannels(context);

			businessChannel = AccountPrefs.getString(context, PrefKey.CHANNEL_BUSINESS, null);

			if (businessChannel == null) {
				businessChannel = "";
			}
		}

		return businessChannel;
	}

	/**
	 * Mirrors getBusinessChannel for the user key; whichever getter runs first loads both
	 * channels.
	 */
	public static String getUserChannel(Context context) {
		String userChannel = AccountPrefs.getString(context, PrefKey.CHANNEL_USER, null);

		if (userChannel == null) {
			loadChannels(context);

			userChannel = AccountPrefs.getString(context, PrefKey.CHANNEL_USER, null);

			if (userChannel == null) {
				userChannel = "";
			}
		}

		return userChannel;
	}

	/**
	 * Returns 0 when the configured locale's country is exactly "CN" and 10000 otherwise,
	 * including for a null context.
	 */
	public static int getRegionOffset(Context context) {
		boolean isChinese = false;

		if (context == null) {
			isChinese = false;
		} else {
			String country = context.getResources().getConfiguration().locale.getCountry();

			if ((country != null) && (country.equals("CN"))) {
				isChinese = true;
			}
		}

		return isChinese ? 0 : 10000;
	}

	// The dial code table is filled when the class is loaded.
	static {
		// Singapore.
		dialCodes.put("525", "+65");

		// Malaysia.
		dialCodes.put("502", "+60");

		// Thailand.
		dialCodes.put("520", "+66");

		// HongKong.
		dialCodes.put("454", "+852");

		// Macao.
		dialCodes.put("455", "+853");

		// Taiwan.
		dialCodes.put("466", "+866");

		// America.
		dialCodes.put("316", "+1");
		// Keys that appear twice, such as "250", keep the later value.
		dialCodes.put("310", "+1");

		// Britain.
		dialCodes.put("234", "+44");

		// France.
		dialCodes.put("208", "+33");

		// Germany.
		dialCodes.put("262", "+49");

		// Italy.
		dialCodes.put("222", "+39");

		// Australia.
		dialCodes.put("505", "+61");

		// Finland.
		dialCodes.put("244", "+358");

		// Switzerland.
		dialCodes.put("228", "+41");

		// Indonesia.
		dialCodes.put("510", "+62");

		// Spain.
		dialCodes.put("214", "+34");

		// Denmark.
		dialCodes.put("238", "+45");

		// Sweden.
		dialCodes.put("240", "+46");

		// Turkey.
		dialCodes.put("286", "+90");

		// Belgium.
		dialCodes.put("206", "+32");

		// Netherlands.
		dialCodes.put("204", "+31");

		// Austria.
		dialCodes.put("232", "+43");

		// Poland.
		dialCodes.put("260", "+48");

		// Russian.
		dialCodes.put("250", "+7");

		// South Africa.
		dialCodes.put("655", "+27");

		// Latvia.
		dialCodes.put("247", "+371");

		// Slovakia.
		dialCodes.put("231", "+421");

		// Romania.
		dialCodes.put("226", "+40");

		// Portugal.
		dialCodes.put("268", "+351");

		// Azerbaijan.
		dialCodes.put("400", "+994");

		// Czech.
		dialCodes.put("230", "+420");

		// Slovakia.
		dialCodes.put("293", "+421");

		// Gibraltar.
		dialCodes.put("266", "+350");

		// Qatar.
		dialCodes.put("427", "+974");

		// Luxembourg.
		dialCodes.put("270", "+352");

		// Norway.
		dialCodes.put("242", "+47");

		// Georgia.
		dialCodes.put("282", "+995");

		// Cyprus.
		dialCodes.put("280", "+357");

		// Kuwait.
		dialCodes.put("419", "+965");

		// Bulgaria.
		dialCodes.put("284", "+359");

		// Israel.
		dialCodes.put("425", "+972");

		// Estonia.
		dialCodes.put("248", "+372");

		// Sri Lanka.
		dialCodes.put("413", "+94");

		// Greece.
		dialCodes.put("202", "+30");

		// India.
		dialCodes.put("404", "+91");

		// Ireland.
		dialCodes.put("272", "+353");

		// Saudi Arabia.
		dialCodes.put("420", "+966");

		// Kazakhstan.
		dialCodes.put("401", "+7");

		// Hungary.
		dialCodes.put("216", "+36");

		// Canada.
		dialCodes.put("302", "+1");

		// Philippines.
		dialCodes.put("515", "+63");

		// Serbia.
		dialCodes.put("220", "+381");

		// New Zealand.
		dialCodes.put("530", "+64");

		// Lebanon.
		dialCodes.put("415", "+961");

		// Iceland.
		dialCodes.put("274", "+354");

		// Cambodia.
		dialCodes.put("456", "+855");

		// Zimbabwe.
		dialCodes.put("648", "+263");

		// Bahrain.
		dialCodes.put("426", "+973");

		// Mauritius.
		dialCodes.put("617", "+230");

		// Liechtenstein.
		dialCodes.put("295", "+4175");

		// Ivory Coast.
		dialCodes.put("612", "+225");

		// Egypt.
		dialCodes.put("602", "+20");

		// Moldova.
		dialCodes.put("259", "+373");

		// Monaco.
		dialCodes.put("212", "+377");

		// Vietnam.
		dialCodes.put("452", "+84");

		// Russia.
		dialCodes.put("250", "+7");

		// Bangladesh.
		dialCodes.put("470", "+880");

		// Kenya.
		dialCodes.put("639", "+254");

		// Mongolia.
		dialCodes.put("428", "+976");

		// Ukraine.
		dialCodes.put("255", "+380");

		// Mozambique.
		dialCodes.put("643", "+258");

		// Jordan.
		dialCodes.put("416", "+962");

		// South Korea.
		dialCodes.put("450", "+82");
	}
}
