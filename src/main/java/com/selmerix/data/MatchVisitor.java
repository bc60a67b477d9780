/*
 * Base for MatchResult visitors; tag is visible to onSegment only during one visit and is cleared
 * afterwards.
 */
package com.selmerix.data;

public abstract class MatchVisitor {

	protected Object tag;

	public final void visit(MatchResult matchResult, Object tag) {
		this.tag = tag;
		matchResult.Visit(this);
		this.tag = null;
	}

	public abstract void onSegment(String content, boolean isMatch);
}
