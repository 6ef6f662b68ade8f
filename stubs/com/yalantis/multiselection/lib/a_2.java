// Stand-in for the multiselection library's two-list picker.
// Written for this project from its callers; it is not that library.
package com.yalantis.multiselection.lib;

import java.util.ArrayList;

/**
 * Moves items between the left list (all items) and the right list (chosen items).
 * Made by b_2 (the builder).
 */
public class a_2<T> {

    private final com.yalantis.multiselection.lib.a.b_2<T> leftAdapter;
    private final com.yalantis.multiselection.lib.a.c_2<T> rightAdapter;

    a_2(com.yalantis.multiselection.lib.a.b_2<T> leftAdapter, com.yalantis.multiselection.lib.a.c_2<T> rightAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    /** Moves the left item at the position to the end of the right list; bad positions are ignored. */
    public void a(int position) {
        if (position < 0 || position >= leftAdapter.getItemCount()) return;
        rightAdapter.a(leftAdapter.h(position), true);
    }

    /** Moves the right item at the position back to the end of the left list; bad positions are ignored. */
    public void b(int position) {
        if (position < 0 || position >= rightAdapter.getItemCount()) return;
        leftAdapter.add(rightAdapter.remove(position));
    }

    /** A new list of the chosen items, in the right list's order. */
    public ArrayList<T> getSelectedItems() {
        ArrayList<T> selected = new ArrayList<>();
        for (int i = 0; i < rightAdapter.getItemCount(); i++) {
            selected.add(rightAdapter.g(i));
        }
        return selected;
    }
}
