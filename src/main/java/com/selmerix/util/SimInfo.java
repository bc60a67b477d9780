/*
 * Detects which SIMs are ready and their radio type (CDMA or GSM), and maps those types to MMS
 * setting keys, query projections and column names. The constructor reads the primary SIM from
 * TelephonyManager, then uses reflection to look for a secondary telephony service registered as
 * "phone2". Finding that service sets the static secondaryAvailable flag, which the static helpers
 * consult. init should run before the type codes are used: it probes once, marks the probe done,
 * and on release versions containing "2.2" swaps the typeCdma and typeGsm codes and makes
 * typeFromString parse numbers. All failures are swallowed and leave the zero defaults.
 */
package com.selmerix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.selmerix.data.ContactLoader;
import com.selmerix.data.MessageFactory;
import com.selmerix.device.DeviceInfo;
import com.selmerix.sms.SmsSender;

import java.lang.reflect.Method;

public final class SimInfo {

	/**
	 * Not final, because init may swap these values; compare against the fields, not literals.
	 */
	public static int typeCdma = 0x01;
	public static int typeGsm = 0x02;
	/**
	 * 21 selects name parsing and 22 selects numeric parsing in typeFromString; the value also
	 * gates normalizeTypeName.
	 */
	private static int sdkVersion = 21;
	
	/**
	 * Until the service is found or init runs, each new instance retries the reflective lookup;
	 * after that, an instance probes only while secondaryAvailable is true.
	 */
	private static boolean secondaryAvailable = false;
	private static boolean secondaryChecked = false; 
    
	private static String mmsKeyCdma = "enableMMS-CDMA";
	private static String mmsKeyGsm = "enableMMS-GSM";
	
    private boolean hasCdma = false;
    private boolean hasGsm = false;
    
    private int primaryType = 0x00;
    private int secondaryType = 0x00;
    
    public SimInfo(Context context) {
    	
    	try 
		{
			TelephonyManager manager = 
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (manager != null) 
			{
				int phoneType = manager.getPhoneType(); 					
				// The primary type is recorded only for a ready SIM; otherwise primaryType stays 0
				// and both flags stay false.
				if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) 
				{
					if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) 
					{
						primaryType = typeCdma;
						hasCdma = true;					
					}
					else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) 
					{
						primaryType = typeGsm;
						hasGsm = true;						
					}
				}
			}
			
		}
		catch (Exception e) {
			e.getMessage();
		}
    	
    	if (secondaryAvailable || !secondaryChecked) {
    		// Motorola dual-SIM devices expose the second SIM through a vendor service
    		try {
	    		Class<?> smClass = 
            		Class.forName("com.motorola.telephony.SecondaryTelephonyManager");
            	// A missing class or an unexpected service object throws here, and the catch below
            	// absorbs it, leaving secondaryAvailable unchanged.
            	Object smObject = 
            		smClass.cast(context.getSystemService("phone2"));
            	Method smGetState = smClass.getMethod("getSimState");
            	Method smGetType = smClass.getMethod("getPhoneType");
            	// Availability is recorded as soon as the service exists, even if its SIM is not
            	// ready.
            	if (smObject != null) {
            		secondaryAvailable = true;
            		secondaryChecked = true;
            		int simState = 
            			(Integer)smGetState.invoke(smObject);
            		if (simState == TelephonyManager.SIM_STATE_READY) {
            			
            			int type = (Integer)smGetType.invoke(smObject);
            			
            			if (type == TelephonyManager.PHONE_TYPE_CDMA) {
        					secondaryType = typeCdma;
        					hasCdma = true;
        				}
        				else if (type == TelephonyManager.PHONE_TYPE_GSM) {
        					secondaryType = typeGsm;
        					hasGsm = true;
        				}
            		}
            	}
    		}
    		catch (Exception e) {
    			e.getMessage();
    		}
    	}
    }
    
    public static int querySimType(Context context, Uri uri) {
    	int result = 0;
        
    	try {
	    	// Without a secondary service nothing is queried and 0 is returned.
	    	if (secondaryAvailable) {
		    	Cursor cursor = context.getContentResolver().query(
		    			uri, new String[] {modeColumn()}, 
		    			null, null, null);
		    	
		    	// Only the first row's mode column is read; an empty cursor gives 0.
		    	if (cursor.moveToFirst()) {
		    		String resultStr = cursor.getString(0);
		    		result = typeFromString(resultStr);
		    	}
	    			
		    	cursor.close();
	    	}
    	}
    	catch (Exception e) {
    		
    		e.getMessage();
    	}
    	
    	return result;
    }
    
    public static int typeFromString(String text) {
    	
    	int typeCode = 0;
    	
    	if (text != null) {
    		
    		// With the default numbering, "gsm" upper-cases to "GSM" and gives 2. After init on a
    		// 2.2 release, "1" gives typeGsm, which is then 1.
    		if (sdkVersion == 21) {
    			String upper = text.toUpperCase();
    			if (upper.equals("CDMA")) {
    				typeCode = typeCdma;
    			}
    			else if (upper.equals("GSM")) {
    				typeCode = typeGsm;
    			}
    		}
    		else if (sdkVersion == 22) {
    			if (text.equals("2")) {
    				typeCode = typeCdma;
    			}
    			else if (text.equals("1")) {
    				typeCode = typeGsm;
    			}
    		}
    	}
    	
    	return typeCode;
    }
    
    public static String mmsKeyFor(int type){
    	
    	String key = "enableMMS";
    	
    	// Network-specific keys are used only when a secondary service exists; otherwise the
    	// generic key is returned for any type.
    	if (secondaryAvailable) {
    		if (type == SimInfo.typeCdma) {
        		key = mmsKeyCdma;
        	}
        	else if (type == SimInfo.typeGsm) {
        		key = mmsKeyGsm;
        	}
    	}
    	
    	return key;
    }
    
    public static void init(Context context) {
    	
    	new SimInfo(context);
    	secondaryChecked = true;
    	
    	String version = DeviceInfo.getReleaseVersion();
    	
    	if (version != null && version.contains("2.2")) {
    		typeCdma = 0x02;
    		typeGsm = 0x01;
    		sdkVersion = 22;
    	}
    }
    
    public static String[] mmsKeys() {
    	
    	String[] keys = 
    		secondaryAvailable ?
    		ContactLoader.threadsQueryWithNetwork :
    		ContactLoader.threadsQuery;
    	
    	return keys;
    }
    
    /**
     * Any value other than the current two codes maps to 0.
     */
    public static int normalizeType(int type) {
    	
    	int result = 0;
    	if (type == typeCdma || type == typeGsm) {
    		result = type;
    	}
    	
    	return result;
    }
    
    /**
     * Returns the input unchanged when it is null or sdkVersion is 21. Otherwise it returns a type
     * code as a decimal string: under 22, a name whose upper-cased form equals
     * SmsSender.gsmNetwork gives "1", and an unknown name gives "0".
     */
    public static String normalizeTypeName(String typeName) {
        int type = 0;
    	String result = typeName;
    	if (result != null && sdkVersion != 21)
    	{   
    		if (result == null && sdkVersion != 22)
    		{
    			type = 0;
    		}
    		else
    		{
    			typeName = result.toUpperCase();
	            if(typeName.equals(SmsSender.cdmaNetwork))
	                type = typeCdma;
	            else
	            if(typeName.equals(SmsSender.gsmNetwork))
	                type = typeGsm;
    		}
    		
    		result = String.valueOf(type);
    	}
    	
    	return result;
    }
    
    /**
     * Each projection getter returns the MessageFactory array reference itself, so callers must
     * not modify it.
     */
    public static String[] contactProjection() {
    	
    	return MessageFactory.SMS_COLUMNS;
    }
    
    public static String[] phoneProjection() {
    	
    	return MessageFactory.GROUP_COLUMNS;
    }
    
    public static String[] emailProjection() {
    	
    	return MessageFactory.MMS_COLUMNS;
    }
    
    public static String[] groupProjection() {
    	
    	return MessageFactory.PUSH_COLUMNS;
    }
    
    /**
     * querySimType queries only when secondaryAvailable is true, so the "NULL" branch is never
     * used there.
     */
    public static String modeColumn() { 
    	
    	return 
    		secondaryAvailable ? 
        	"mode" : "NULL";
    }
    
    public static boolean isSecondaryAvailable() {
    	
    	return secondaryAvailable;
    }

	public final boolean getHasCdma() {
		return hasCdma;
	}

	public final boolean getHasGsm() {
		return hasGsm;
	}

	public final int getPrimaryType() {
		return primaryType;
	}

	public final int getSecondaryType() {
		return secondaryType;
	}
    
    /**
     * Returns null when there is no secondary service. Otherwise CDMA takes precedence over GSM,
     * and an empty string means neither SIM was ready.
     */
    public final String getSimTypeName() {
    	
    	String result = null;
    	if (secondaryAvailable) {
	    	if (hasCdma)
		        result = SmsSender.cdmaNetwork;
		    else
		    if (hasGsm)
		        result = SmsSender.gsmNetwork;
		    else
		    	result = "";
    	}
    	
    	return result;
    }
}
