/*
 * Orders messages newest first by comparing the second message's date against the first's; any
 * element that is not a BaseMessage fails the cast.
 */
package com.selmerix.contacts;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.CommonUtils;

import java.util.Comparator;

final class MessageDateComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		BaseMessage m1 = (BaseMessage)o1;
		BaseMessage m2 = (BaseMessage)o2; 
		return CommonUtils.compareLongs(m2.getDate(), m1.getDate());
	}
}
