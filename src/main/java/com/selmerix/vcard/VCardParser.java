/*
 * Exposes native vCard card counting and contact filling, backed by the WordUtil library loaded at
 * class initialization.
 */
package com.selmerix.vcard;

import com.selmerix.contact.VCardContact;

public class VCardParser {
    static{
    	System.loadLibrary("WordUtil");
    }
    // 获取vcard 张数
    private native int getCount(String vcardStr);

    // 解析vcard字符串到联系人对象
    private native void doParser$64ea17f8(VCardContact contact, String vcardStr);
}
