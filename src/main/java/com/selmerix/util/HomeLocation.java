/*
 * Loads a raw data resource into memory and looks up a location for a phone number through native
 * WordUtil code. loadLocation must succeed before findLocation can return anything; until then
 * lookups return null.
 */
package com.selmerix.util;

import android.content.Context;

import com.selmerix.R;

import java.io.InputStream;

public class HomeLocation {
	
	private byte[] locationData;
	
	private static native String doFindLocation(String number, byte[] data);
	
	static
    {
        System.loadLibrary("WordUtil");
    }
	
	public final boolean loadLocation(Context context) {
		locationData = null;
		InputStream stream = null; 
		try {
			stream = context.getResources().openRawResource(
					R.raw.location);
			byte[] buffer = null;
			if (stream != null) {
				// The buffer is sized by available() and filled by a single read. A zero length
				// leaves locationData null, so the load reports false.
				int length = stream.available();
				if (length > 0) {
					buffer = new byte[length];
					stream.read(buffer);
				}
			}
			locationData = buffer;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				}
				catch (Exception ee) {
					ee.printStackTrace();
				}	
			}
		}
		return locationData != null;
	}
	
	public final String findLocation(String number) {
		String location = null;
		// Numbers shorter than three characters return null without calling native code.
		if (locationData != null && number.length() >= 3)
			location = doFindLocation(number, locationData);
		return location;
	}
}
