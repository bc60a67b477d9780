package com.selmerix.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	private String dialCodeFor(String networkOperator) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(networkOperator);
		return DeviceInfo.getCountryDialCode(context);
	}

	/** The country dial code comes from the network's country code: table, China, unknown, none. */
	@Test
	public void countryDialCode() {
		assertEquals("+65", dialCodeFor("52501"));
		assertEquals("+86", dialCodeFor("46000"));
		assertEquals("+33", dialCodeFor("20801"));
		assertEquals("", dialCodeFor("99901"));
		assertEquals("", dialCodeFor(""));
	}

	/** On a CDMA network the area code is the network id. */
	@Test
	public void cdmaAreaCodeIsTheNetworkId() {
		Context context = RuntimeEnvironment.getApplication();
		CdmaCellLocation cell = new CdmaCellLocation();
		cell.setCellLocationData(12, 300, 400, 5, 7);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		assertEquals("7", DeviceInfo.getLocationAreaCode(context));
	}
}
