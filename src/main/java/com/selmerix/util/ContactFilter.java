/*
 * Wraps native routines from the WordUtil library that filter and sort contact lists by prefix,
 * and that produce a ruler string, per-name headers and a ruler map. Each public method hands its
 * work to a private native counterpart. The filter and sort paths skip the native call for an
 * empty list. List arguments are cast to ArrayList, so callers must pass an ArrayList. The static
 * block loads the library when the class initializes, before any native call can run.
 */
package com.selmerix.util;

import com.selmerix.data.MatchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactFilter {
	
	private static native ArrayList doFilter(ArrayList inputList, String prefix, boolean includeEmpty, boolean firstFilter);
	private static native void doSortContacts(ArrayList sortList, int type);
	private static native String doGetRuler();
	private static native String doGetHeader(String displayName);
	private static native int[] doGetRulerMap(ArrayList contactList);
	
	/**
	 * An empty input returns a fresh empty list without reaching native code; a non-empty list
	 * that is not an ArrayList fails with ClassCastException.
	 */
	private static ArrayList filterOrEmpty(List list, String prefix, 
			boolean includeEmpty, boolean firstSearch) {
		if (list.size() > 0)
			return doFilter((ArrayList)list, prefix, includeEmpty, firstSearch);
		else
			return new ArrayList();	
	}
	
	static
    {
        System.loadLibrary("WordUtil");
    }
	
	/**
	 * The prefix is lower-cased in the default locale, so a null prefix throws
	 * NullPointerException; the firstFilter flag is always false here.
	 */
	public static ArrayList filterConatcts(List contactList, 
			String lowerPrefix, boolean includeEmpty) {
		return filterOrEmpty(contactList, lowerPrefix.toLowerCase(), includeEmpty, false);
	}
	
	public static ArrayList filterConatcts(List contactList, 
			List artifactList, String prefix) {
		String lowerPrefix = prefix.toLowerCase();
		// Both lists are filtered with the same lowered prefix and with both flags set; artifact
		// matches are appended after the contact matches in the contact result, which is what is
		// returned.
		ArrayList list = filterOrEmpty(contactList, 
				lowerPrefix, true, true); 
		ArrayList<MatchResult> list2 = filterOrEmpty(artifactList, 
				lowerPrefix, true, true);
		for (MatchResult obj : list2) {
			list.add(obj);
		}
		return list;
	}
	
	/**
	 * Unlike the other overloads, this passes the prefix through unchanged.
	 */
	public static ArrayList filterContacts(List contactList,
			String prefix_en, boolean includeEmpty, boolean firstSearch) {
		return filterOrEmpty(contactList, 
				prefix_en, includeEmpty, firstSearch);
	}
	
	public static void sortContacts(List contactList, int type) {
		if (contactList.size() > 0)
			doSortContacts((ArrayList)contactList, type);
	}
	
	public static String getRuler() {
		return doGetRuler();
	}
	
	/**
	 * True only for sort type 1 when the default language is neither "ko" nor "ja"; for example,
	 * type 1 with "en" gives true, type 1 with "ja" gives false, and type 0 always gives false.
	 */
	public static boolean shouldShowRuler(int contactSort) {
		boolean show = false;
		if (contactSort == 1) {
			String lang = Locale.getDefault().getLanguage();
			show = !lang.equals("ko") && !lang.equals("ja");
		}
		return show;
	}
	
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String getHeader(String displayName) {
		return doGetHeader(displayName);
	}
	
	/**
	 * There is no empty-list check here, so even an empty list reaches native code.
	 */
	public static int[] getRulerMap(List contactList) {
		return doGetRulerMap((ArrayList)contactList);
	}
}
