/*
 * Wraps the native library "contact" to search, sort and index lists of Contact objects. The
 * static block loads the library when the class is initialized, before any native method can run.
 * Public methods normalize the arguments, skip empty lists and forward to a native method. Filter
 * results come back as a raw ArrayList of MatchResult. Lists are cast to ArrayList before the
 * native calls, so callers must pass ArrayList instances.
 */
package com.yl.libs.contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactFilter {
    
    static {
           System.loadLibrary("contact");
   }

    public final static String DICT_KOREAN = "ko";
    public final static String DICT_JAPANESE = "ja";

    /**
     * Returns the default locale's language code, except that "ko" is reported as "en".
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();

        return "ko".equals(language) ? "en" : language;
    }
      
    /**
     * Lowercases the constraint and clears both match flags; a null constraint throws at the
     * lowercasing step.
     */
    public static ArrayList filterContacts(List<Contact> list, String constraint,
            int limitNum) {
        constraint = constraint.toLowerCase();
        return filter(list, constraint, false, false, limitNum);
    }
    
    public static ArrayList filterContacts(List<Contact> list, String constraint, boolean matchPhone, int limitNum) {
        constraint = constraint.toLowerCase();
        return filter(list, constraint, matchPhone, false, limitNum);
    }
    
    
    /**
     * Unlike the other overloads, passes the constraint through without lowercasing it.
     */
    public static ArrayList filterContacts(List<Contact> list, String constraint, boolean matchPhone, boolean matchName, int limitNum) {
        return filter(list, constraint, matchPhone, matchName, limitNum);
    }

    private static ArrayList filter(List<Contact> list, String constraint, boolean matchPhone, boolean matchName, int limitNum) {
        // An empty list returns a fresh empty list without calling into native code.
        if (list.size() > 0) {
            return doFilter((ArrayList<Contact>) list, constraint, matchPhone, matchName,
                   limitNum);
        }
        return new ArrayList<MatchResult>();
    }

    /**
     * Filters both lists with phone and name matching and appends the second result to the first,
     * so list1 hits come before list2 hits. Each list is limited separately: with limitNum 10 the
     * combined list can hold up to 20 results.
     */
    public static ArrayList filterContacts(List<Contact> list1, List<Contact> list2,
            String constraint, int limitNum) {
        constraint = constraint.toLowerCase();
        ArrayList res = filter(list1, constraint, true, true, limitNum);
        ArrayList res2 = filter(list2, constraint, true, true, limitNum);
        @SuppressWarnings("unchecked")
        ArrayList<MatchResult> l = res;
        for (MatchResult x : (ArrayList<MatchResult>)res2) {
            l.add(x);
        }
        return l;
    }
    
    static public void sortContacts(List<Contact> list) {
        // Sorts in place in native code, always with sort type 1; an empty list is left untouched.
        if (list.size()>0 )
            doSortContacts((ArrayList<Contact>)list, 1);
    }

    static public int[] getRulerMap(List<Contact> list) {
        return doGetRulerMap((ArrayList<Contact>) list);
    }

    static public int getRulerPos(String name) {
        return doGetRulerPos(name);
    }
    
    static public String getRuler() {
           return doGetRuler();
    }
    
    static public String getHeader(String name){
        return doGetHeader(name);
    }

    private native static ArrayList doFilter(ArrayList<Contact> list, String constraint,
            boolean matchPhone, boolean matchName, int limitNum);
    private native static void doSortContacts(ArrayList<Contact> list, int type);
    private native static int[] doGetRulerMap(ArrayList<Contact> list);
    private native static int doGetRulerPos(String name);
    private native static String doGetRuler();
    private native static String doGetHeader(String name);

}
