/*
 * Holds one filter hit: the matched text, the phone position, whether the phone matched, and the
 * contact. Visit splits the text into plain and highlighted runs for a Visitor.
 */
package com.yl.libs.contacts;

public final class MatchResult {

    public String mMatchContent;
    public int mPhonePos;
    public boolean mMatchPhone;
    public Contact mContact;

    public Contact getContact() {
        return mContact;
    }

    public boolean isMatchPhone() {
        return mMatchPhone;
    }

    public void Visit(Visitor visitor) {
        int i=0;
        int s=0; // start
        boolean flag = false;
        for (i=0; i<mMatchContent.length(); i++) {
            if (mMatchContent.charAt(i) == 0xFFFF ) {
                if (i > s) {
                    visitor.onText(mMatchContent.substring(s, i), flag);
                }
                s=i+1;
                flag = !flag;
            }
        }
        if (i > s) {
            visitor.onText(mMatchContent.substring(s, i), flag);
        }
    }

    @Override
    public String toString() {
        return String.format("%s pos: %d Phone:%s",
                mMatchContent, mPhonePos, String.valueOf(mMatchPhone));
    }

    /**
     * Refer:
     * {@link com.yl.libs.contacts.SpannableVisitor}
     */
    public static abstract class Visitor {

        protected Object mContainer;

        /**
         * Sets mContainer only for the duration of this call so onText can read it; calling
         * r.Visit directly leaves it null.
         */
        public void Visit(MatchResult r, Object mContainer) {
            this.mContainer = mContainer;
            r.Visit(this);
            this.mContainer = null;
        }

        abstract public void onText(String str, boolean hl);

    }

}
