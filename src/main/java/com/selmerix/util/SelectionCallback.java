/*
 * Receives pickPhones results: first a list of number Strings, then a list of StringPair
 * name/number entries.
 */
package com.selmerix.util;

import java.util.ArrayList;

/**
 * 选择的phone number或条目回调。
 *
 */
public interface SelectionCallback {
	public void onNumbersSelected(ArrayList arraylist);

	public void onEntriesSelected(ArrayList arraylist);
}
