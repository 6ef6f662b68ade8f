// Stand-in for the multiselection library's two-list picker.
// Written for this project from its callers; it is not that library.
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.ArrayList;

/**
 * Moves items between the left list (all items) and the right list (chosen items).
 * Made by MultiSelectBuilder.
 */
public class MultiSelect<T> {

    private final BaseLeftAdapter<T> leftAdapter;
    private final BaseRightAdapter<T> rightAdapter;

    MultiSelect(BaseLeftAdapter<T> leftAdapter, BaseRightAdapter<T> rightAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    /** Moves the left item at the position to the end of the right list; bad positions are ignored. */
    public void select(int position) {
        if (position < 0 || position >= leftAdapter.getItemCount()) return;
        // The item moves between the lists at once in this stub, with none of the animated
        // transfer between the two lists that the Yalantis library shows.
        rightAdapter.add(leftAdapter.removeItemAt(position), true);
    }

    /** Moves the right item at the position back to the end of the left list; bad positions are ignored. */
    public void deselect(int position) {
        if (position < 0 || position >= rightAdapter.getItemCount()) return;
        leftAdapter.add(rightAdapter.removeItemAt(position));
    }

    /** A new list of the chosen items, in the right list's order. */
    public ArrayList<T> getSelectedItems() {
        ArrayList<T> selected = new ArrayList<>();
        for (int i = 0; i < rightAdapter.getItemCount(); i++) {
            selected.add(rightAdapter.getItemAt(i));
        }
        return selected;
    }
}
