// Stand-in for the multiselection library's adapter of the right list (chosen items).
// Written for this project from its callers; it is not that library.
package com.yalantis.multiselection.lib.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the list of chosen items. Subclasses create and bind the rows.
 */
public abstract class BaseRightAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;

    public BaseRightAdapter() {
    }

    /** The item at the position. */
    public T getItemAt(int position) {
        return items.get(position);
    }

    /** Adds an item at the end; when scroll is true the list scrolls to show it. */
    public void add(T item, boolean scroll) {
        items.add(item);
        int position = items.size() - 1;
        notifyItemInserted(position);
        if (scroll && recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /** Removes the item at the position and returns it. */
    public T removeItemAt(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /** Binds nothing itself; subclasses fill the row. */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        recyclerView = null;
    }
}
