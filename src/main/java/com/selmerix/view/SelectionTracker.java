/*
 * Keeps a sorted set of selected long ids and mirrors it onto checkboxes, each of which carries
 * its id in its tag. bindCheckBox must run on a box before toggleCheckBox, which reads that tag.
 * In single-select mode, adding an id drops all others, and the id getters return ascending order.
 */
package com.selmerix.view;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public final class SelectionTracker {
	private TreeSet selected;
	private boolean singleSelect;

	public SelectionTracker() {
		selected = new TreeSet();
		singleSelect = false;
	}

	public final void clearSelection() {
		selected.clear();
	}

	public final void bindCheckBox(long id, CheckBox check) {
		check.setTag(Long.valueOf(id));
		// Boxes bound again later read the set at that time, which is how other boxes catch up
		// after a single-select toggle.
		check.setChecked(selected.contains(id));
	}

	public final void toggleCheckBox(CheckBox check) {
		Long id = (Long) check.getTag();
		if (selected.contains(id)) {
			selected.remove(id);
			check.setChecked(false);
		} else {
			// Only this box is updated; boxes for the dropped ids keep showing checked until bound
			// again.
			if (singleSelect)
				selected.clear();
			selected.add(id);
			check.setChecked(true);
		}
	}

	public final void selectFromList(List list) {
		selected.clear();
		Identified item;
		// Replaces the selection with each item's getId; every element must be Identified.
		for (Iterator iterator = list.iterator(); iterator.hasNext(); selected
				.add(item.getId()))
			item = (Identified) iterator.next();

	}

	public final void setSingleSelect(boolean flag) {
		singleSelect = flag;
	}

	/**
	 * Adds to the current selection without clearing it, and ignores single-select mode.
	 */
	public final void addIds(long ids[]) {
		long values[] = ids;
		int i = values.length;
		for (int j = 0; j < i; j++) {
			long id = values[j];
			selected.add(id);
		}

	}

	public final ArrayList getSelectedIds() {
		ArrayList list = new ArrayList();
		list.addAll(selected);
		return list;
	}

	public final long[] toLongArray() {
		long result[] = new long[selected.size()];
		int i = 0;
		for (Iterator iterator = selected.iterator(); iterator.hasNext();) {
			result[i] = ((Long) iterator.next()).longValue();
			i++;
		}

		return result;
	}
}
