package com.selmerix.contact;

import java.util.ArrayList;

/**
 * One contact read from vCard text by VCardParser: the name, the typed phone numbers, e-mail
 * addresses, web sites and postal addresses, the company and title, and the note.
 */
public class VCardContact {
	public String name;
	public String givenName;
	public String familyName;
	public String company;
	public String title;
	public String note;
	/** Each entry is {type, value}; the type is the vCard TYPE parameter, e.g. CELL, HOME, WORK. */
	public final ArrayList<String[]> phones = new ArrayList<String[]>();
	public final ArrayList<String[]> emails = new ArrayList<String[]>();
	public final ArrayList<String[]> urls = new ArrayList<String[]>();
	public final ArrayList<String[]> addresses = new ArrayList<String[]>();
}
