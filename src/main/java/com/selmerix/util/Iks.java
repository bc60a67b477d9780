/*
 * Wraps a native XML tree, loaded from WordUtil, in which nodes are addressed by int handles and 0
 * (NULL) means no node. A tree is built from XML text or copied from another instance. Native
 * methods find, read and insert tags, attributes and character data, and the Java helpers add
 * typed parsing, defaults and control-character stripping on top of them. root returns the handle
 * held in mIksObj, and release passes that handle to iksDelete, so the owner calls release when
 * done. toString prepends an XML declaration to the native serialization.
 */
package com.selmerix.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class Iks {
	
	public static final int NULL = 0;
	
	/**
	 * Java code only sets this to 0; root() and release() read whatever value it holds.
	 */
	private int mIksObj = NULL;
	
	/**
	 * Matches any one of the 32 control characters 0 to 31.
	 */
	private static final Pattern mReplaceCharsPattern;
	static {
		// Built once and shared by every insertAttribFilter call.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i<32; i++) {
			builder.append((char)i);
		}
		String regEx = "[" + builder.toString() + "]";
		mReplaceCharsPattern = Pattern.compile(regEx);
	}
	
	private native void iksNew(String xml);
	private native void iksDelete(int iksObj);
	
	static
    {
        System.loadLibrary("WordUtil");
    }
	
	/**
	 * Creates no native tree, so root() returns NULL unless native code sets the handle.
	 */
	public Iks() { }
	
	public Iks(String xml) {
		iksNew(xml);	
	}

	/**
	 * Copies from the other instance's root handle; the int returned by copy is discarded.
	 */
	public Iks(Iks response) {
		copy(response.root());
	}

	// 复制一份Response
	public native int copy(int root);
	// 释放iksobj
	public void release() { 
		iksDelete(mIksObj);
	}
	// 返回根节点
	public int root() { return mIksObj; }

	public native int tree(String xml);
	public native int insert(int tag, String name);
	public native int insertCdata(int tag, String cdata);

	public native String name(int tag);
	public native int nextTag(int tag);
	public native int firstTag(int tag);
	public native int find(int tag, String name);
	public native String findAttrib(int tag, String name);
	public native String findAttribUnescape(int tag, String name);
	public native String findCdata(int tag, String name);
	public native int xmlLength();
	public native int numberOfTags(int tag, String name);
	public native int insertAttrib(int tag, String key, String val);
	private native String string();
	
	/**
	 * Returns the handle of the "data" child only when the root tag is named "result"; otherwise
	 * it returns NULL.
	 */
	public int resultData() {
		if (name(root()).equals("result"))
			return find(root(), "data");
		else
			return NULL;
	}

	/**
	 * A missing or empty attribute falls back to defVal.
	 */
	public String findAttrib(int tag, String name, String defVal) {
		
		String result = findAttrib(tag, name);
		if (TextUtils.isEmpty(result))
			result = defVal;
		
		return result;
	}
	
	/**
	 * Returns null when the attribute is missing or empty; a non-numeric value throws
	 * NumberFormatException.
	 */
	public Long findAttribLong(int tag, String name) {
		Long result = null;
		String value = findAttrib(tag, name);
		if (!TextUtils.isEmpty(value))
			result = Long.valueOf(value);
		
		return result;
	}
	
	/**
	 * If the attribute is missing and defVal is 5, the result is 5; the value "12" gives 12.
	 */
	public Integer findAttribInt(int tag, String name, int defVal) {
		
		Integer result = defVal;
		String value = findAttrib(tag, name);
		if (!TextUtils.isEmpty(value))
			result = Integer.valueOf(value);
		
		return result;
	}

	public Integer findAttribInt(int tag, String name) {
		
		Integer result = null;
		String value = findAttrib(tag, name);
		if (!TextUtils.isEmpty(value))
			result = Integer.valueOf(value);
		
		return result;
	}
	
	public Long findCdataLong(int tag, String name) {
		
		Long result = null;

		String value = findCdata(tag, name);
		if (!TextUtils.isEmpty(value))
			result = Long.valueOf(value);
		
		return result;
	}
	
	public Integer findCdataInt(int tag, String name) {
		
		Integer result = null;

		String value = findCdata(tag, name);
		if (!TextUtils.isEmpty(value))
			result = Integer.valueOf(value);
		
		return result;
	}
	
	public int insertAttrib(int tag, String name, int val) {
		return insertAttrib(tag, name, Integer.toString(val));
	}
	
	public int insertAttrib(int tag, String name, long val) {
		return insertAttrib(tag, name, Long.toString(val));
	}

	// 过滤掉非法字符
	public int insertAttribFilter(int tag, String name, String val)
    {
		// A null value becomes empty, so the matcher does not throw.
		if (val == null)
			val = "";
		
		int node = 0;
    	// Any exception from stripping or inserting is swallowed, and 0 (NULL) is returned.
    	try {
    		String replaced = mReplaceCharsPattern.matcher(val).replaceAll("");
        	node = insertAttrib(tag, name, replaced);
    	}
    	catch (Exception e) {}
    	
    	return node;
    }
	
	/**
	 * Stores whole seconds: 1500 ms becomes "1", and 999 ms becomes "0".
	 */
	public int insertAttribTime(int tag, String name, long timeMillis) {
		
		String content = Long.toString(timeMillis / 1000);
		return insertAttrib(tag, name, content);
	}

	public int insertCdata(int tag, int num) {
		return insertCdata(tag, Integer.toString(num));
	}

	public int insertCdata(int tag, long num) {
		return insertCdata(tag, Long.toString(num));
	}
	
	/**
	 * Returns the new child node, not the handle from the cdata insert.
	 */
	public int insertNodeAndValue(int tag, String name, String val) {
		
		int node = insert(tag, name);
		insertCdata(node, val);
		
		return node;
	}

	public int insertNodeAndValue(int tag, String name, int val) {
		
		int node = insert(tag, name);
		insertCdata(node, Integer.toString(val));
		
		return node;
	}
	
	public int insertNodeAndValue(int tag, String name, long val) {
		
		int node = insert(tag, name);
		insertCdata(node, Long.toString(val));
		
		return node;
	}

	// 过滤掉非法字符
	public int insertNodeAndValueFilter(int tag, String name, String val)
    {
        // Strips the same characters 0 to 31 as mReplaceCharsPattern, compiling a pattern on each
        // call. Unlike insertAttribFilter, a null val is not replaced and exceptions are not
        // caught.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            builder.append((char) i);
        }
        String regEx = "[" + builder.toString() + "]";
        Pattern p = Pattern.compile(regEx);
        String m = p.matcher(val).replaceAll("");

        return insertNodeAndValue(tag, name, m);
    }

	@Override
	public String toString() {
		return
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
			string();
	}
}
