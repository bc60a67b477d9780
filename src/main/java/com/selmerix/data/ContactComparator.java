/*
 * Orders contacts by company, ignoring case, and then by name. A contact with an empty company
 * always sorts after one that has a company.
 */
package com.selmerix.data;

import android.text.TextUtils;

import java.util.Comparator;

public final class ContactComparator implements Comparator {

	@Override
	public final int compare(Object paramObject1, Object paramObject2) {

		Contact c1 = (Contact) paramObject1;
		Contact c2 = (Contact) paramObject2;

		int result = c1.getCompany().compareToIgnoreCase(c2.getCompany());

		// Worked example: "" against "Acme" compares negative, but the next branch turns it into
		// 1, so the empty company goes last.
		if (result == 0) {

			result = c1.getName().compareToIgnoreCase(c2.getName());
		} else if ((TextUtils.isEmpty(c1.getCompany())) && (!TextUtils.isEmpty(c2.getCompany()))) {
			result = 1;
		} else if ((!TextUtils.isEmpty(c1.getCompany())) && (TextUtils.isEmpty(c2.getCompany()))) {
			result = -1;
		}

		return result;
	}

}
