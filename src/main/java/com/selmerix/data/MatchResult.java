/*
 * Holds a matched contact and its match text, in which U+FFFF marks switch between unmatched and
 * matched runs; Visit passes each non-empty run and its state to a visitor.
 */
package com.selmerix.data;

public final class MatchResult {
	public Contact mContact;
	public boolean mMatchPhone;
	public String mMatchContent;
	public int mPhonePos;

	public final void Visit(MatchVisitor visitor) {
		int nposCur = 0, nposStart = 0;
		boolean bMatch = false;
		while (nposCur < mMatchContent.length()) {
			if (mMatchContent.charAt(nposCur) == '\uffff') {
				// 写入之前的
				if (nposCur > nposStart)
					visitor.onSegment(
							mMatchContent.substring(nposStart, nposCur), bMatch);
				nposStart = nposCur + 1; // 不把匹配符写入
				// 翻转
				if (!bMatch)
					bMatch = true;
				else
					bMatch = false;
			}
			nposCur++;
		}
		if (nposCur > nposStart)
			visitor.onSegment(mMatchContent.substring(nposStart, nposCur),
					bMatch);
	}
	
	/** 返回联系人*/
	public final Contact getContact(){
		return mContact;
	}
	
	public final boolean isMatchPhone(){
		return mMatchPhone;
	}
}
